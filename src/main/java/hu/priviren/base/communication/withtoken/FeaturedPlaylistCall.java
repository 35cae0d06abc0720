/*
 * Fetches the featured playlists with their full track lists by POSTing a 300 by 300 cropped
 * image-size JSON body with the user's token. The array reply is parsed here into PlaylistModel
 * objects. Each holds PlaylistTrackModel entries with their artists, genres and 1-based positions,
 * and the list or an error message goes to the listener.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.MyPlaylistsCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.PlaylistTrackModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedPlaylistCall extends AsyncRestAPICall {

    private final int DEFAULT_WIDTH = 300;
    private final int DEFAULT_HEIGHT = 300;

    private JSONObject jsonObj;
    /**
     * The listener type is shared with the user's own playlists, so success and failure arrive
     * through the myPlaylistsCall methods.
     */
    private MyPlaylistsCallListener listener;

    public FeaturedPlaylistCall(Context context, CommunicationBase communicationBase,
                              MyPlaylistsCallListener listener) {
        super(context, communicationBase, "FeaturedPlaylistForDisplayPublic");

        this.listener = listener;

        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Overwrites the default body from the constructor, and only the last call made before call()
     * counts.
     */
    public void setImageSize(int width, int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    @Override
    public void call() {
        if (communicationBase != null && jsonObj != null) {
            try {
                // The handle is held weakly. If communicationBase or jsonObj is null, no request
                // is made and the listener is not called.
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<>(temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<PlaylistModel> result = new ArrayList<>();
                // The list is delivered only once every playlist and track has parsed. The catch
                // takes any Exception, so even a ClassCastException from the cast below ends as a
                // failure callback.
                try {
                    for (int i = 0; i < response.length(); i++) {
                        PlaylistModel playlistModel = new PlaylistModel();
                        ArrayList<PlaylistTrackModel> trackList = new ArrayList<>();
                        // get(...).toString() turns a JSON null into the text "null" rather than
                        // throwing, while a missing key still throws JSONException.
                        playlistModel.setName(response.getJSONObject(i).get("Name").toString());
                        playlistModel.setOwnerUID(response.getJSONObject(i).get("OwnerUserUID").toString());
                        playlistModel.setUid(response.getJSONObject(i).get("UID").toString());
                        // The cast needs PlaylistItems to be a JSON array. A JSON null or an
                        // object here throws ClassCastException, which the catch turns into a
                        // failure.
                        JSONArray jsonArrayPlaylist = (JSONArray) response.getJSONObject(i).get("PlaylistItems");
                        for (int k = 0; k < jsonArrayPlaylist.length(); k++) {

                            JSONObject trackJson = jsonArrayPlaylist.getJSONObject(k);
                            PlaylistTrackModel trackModel = new PlaylistTrackModel(trackJson.getString("UID"), trackJson.getString("Name"));
                            // PictureUrl is optional: when it is missing or null, the track keeps
                            // its unset picture.
                            if (!trackJson.isNull("PictureUrl")) {
                                trackModel.setPictureUrl(trackJson.getString("PictureUrl"));
                            }
                            JSONArray jsonArray = trackJson.getJSONArray("Artists");
                            ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();
                            // Unlike the mood call, artist entries here are not null-checked, so a
                            // null entry throws and fails the whole reply.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                ArtistModel artist = new ArtistModel(jsonArray.getJSONObject(j).get("UID").toString(), jsonArray.getJSONObject(j).get("Name").toString());
                                artistList.add(artist);
                            }
                            trackModel.setArtists(artistList);
                            // This re-reads the same track object as trackJson and reuses
                            // jsonArray for the genres.
                            jsonArray = jsonArrayPlaylist.getJSONObject(k).getJSONArray("Genres");
                            ArrayList<GenreModel> genreList = new ArrayList<GenreModel>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                GenreModel genre = new GenreModel(jsonArray.getJSONObject(j).get("UID").toString(), jsonArray.getJSONObject(j).get("Name").toString());
                                genreList.add(genre);
                            }
                            trackModel.setGenres(genreList);
                            // Positions count from 1: the first item, k = 0, gets position 1, and
                            // the third gets 3.
                            trackModel.setPlaylistPosition(k + 1);
                            trackList.add(trackModel);
                        }
                        playlistModel.setTracks(trackList);
                        result.add(playlistModel);
                    }
                    if (listener != null) {
                        listener.myPlaylistsCallOnSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        // The message passed on is e.getMessage(), which is itself null for
                        // exceptions created without a message.
                        listener.myPlaylistsCallOnFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // These three overloads cover error bodies parsed as an array, an object or plain
                // text, and each forwards only the throwable.
                super.onFailure(statusCode, headers, responseString, throwable);

                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.myPlaylistsCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
