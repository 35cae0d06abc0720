/*
 * Sends the GetMyPlaylist request for one playlist and turns its JSON object reply into a
 * PlaylistModel with numbered tracks for a MyPlaylistCallListener. The constructor records the
 * playlist UID in the inherited request parameters and stores a default 100 by 100 cropped
 * image-size JSON. call() passes that JSON to the communication base. The handler built by
 * cretateHanlder reads the playlist header, then each item with its artists and genres, and
 * reports either the full model or one failure message. Parsing errors and transport failures both
 * end at the listener's failure method.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.MyPlaylistCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.PlaylistTrackModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible class for the My playlist call
 * 
 */
public class MyPlaylistCall extends AsyncRestAPICall {

    /**
     * Listener
     */
    private MyPlaylistCallListener listener;
    /**
     * Json object for setting image size in request parameters.
     */
    private JSONObject jsonObj;

    /**
     * Constructor of My playlist call. Sets the listener and the Async client.
     * 
     * @param context The application context
     * @param communicationBase Custom communication base to avoid multiple instantiations of this class.
     * @param playlistUid The uid of the playlist.
     * @param listener Interface for my playlist call
     */
    public MyPlaylistCall(Context context, CommunicationBase communicationBase, String playlistUid,
            MyPlaylistCallListener listener) {
        // "GetMyPlaylist" is the service name handed to the base class.
        super(context, communicationBase, "GetMyPlaylist");
        // The UID goes into requestParams, which the base class owns; call() itself only hands
        // over the image-size JSON. A null UID is not checked here.
        requestParams.put("playlistUID", playlistUid);
        this.listener = listener;
        // The defaults are compile-time constants, so they read as 100 here although ordinary
        // field initializers have not run yet. Without this line jsonObj stays null and call()
        // skips the request.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Set small image size to return with the playlist.
     * 
     * @param width Image width.
     * @param height Image height.
     */
    public void setImageSize(int width, int height) {
        // Replaces the request JSON; the last value set before call() is the one used.
        this.jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    /**
     * Call the My playlist POST request.
     */
    @Override
    public void call() {
        // With no communication base or no image-size JSON, no request is made and no callback
        // fires.
        if (communicationBase != null && this.jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, this.jsonObj);
                // The handle is held only weakly, so this object does not keep it reachable.
                this.requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed; the listener gets no callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the JSONHttpResponse callback.
     */
    @Override
    public void cretateHanlder() {
        // Only the JSONObject success overload is handled; a successful reply parsed as an array
        // goes to the base class's own handling instead of the listener.
        this.responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // The model is filled step by step and passed on only if the whole object
                    // parses. Any exception, not just JSONException, goes to the catch below.
                    PlaylistModel playlistModel = new PlaylistModel();
                    ArrayList<PlaylistTrackModel> trackList = new ArrayList<PlaylistTrackModel>();

                    playlistModel.setUid(response.getString("UID"));
                    playlistModel.setName(response.getString("Name"));
                    // OwnerUserUID may be missing or null, while UID and Name above are required.
                    if (!response.isNull("OwnerUserUID")) {
                        playlistModel.setOwnerUID(response.getString("OwnerUserUID"));
                    }
                    JSONArray jsonArrayPlaylist = response
                            .getJSONArray("PlaylistItems");
                    // Tracks keep the order of the reply's PlaylistItems array.
                    for (int k = 0; k < jsonArrayPlaylist.length(); k++) {
                        JSONObject inner_obj = jsonArrayPlaylist.getJSONObject(k);
                        PlaylistTrackModel trackModel = new PlaylistTrackModel(inner_obj
                                .getString("UID"), inner_obj
                                .getString("Name"));
                        // PictureUrl is optional; a text value is stored exactly as given.
                        if (!inner_obj.isNull("PictureUrl")) {
                            trackModel.setPictureUrl(inner_obj.getString("PictureUrl"));
                        }
                        // Artists is required and so is each entry: a null entry makes
                        // getJSONObject throw, which fails the whole call, and each artist needs
                        // UID and Name.
                        JSONArray jsonArray = inner_obj.getJSONArray("Artists");
                        ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>(jsonArray.length());
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject neJSON = jsonArray.getJSONObject(j);
                            ArtistModel artist = new ArtistModel(neJSON
                                    .getString("UID"), neJSON
                                    .getString("Name"));
                            artistList.add(artist);
                        }
                        trackModel.setArtists(artistList);
                        // Reads the same item object as inner_obj and applies the Artists rules to
                        // Genres.
                        jsonArray = jsonArrayPlaylist.getJSONObject(k).getJSONArray(
                                "Genres");
                        ArrayList<GenreModel> genreList = new ArrayList<GenreModel>(jsonArray.length());
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject neJSON = jsonArray.getJSONObject(j);
                            GenreModel genre = new GenreModel(neJSON
                                    .getString("UID"), neJSON
                                    .getString("Name"));
                            genreList.add(genre);
                        }
                        trackModel.setGenres(genreList);
                        // Positions are 1-based: with three items, k runs 0, 1, 2 and the tracks
                        // get 1, 2 and 3.
                        trackModel.setPlaylistPosition(k + 1);
                        trackList.add(trackModel);
                    }
                    playlistModel.setTracks(trackList);

                    if (listener != null) {
                        listener.myPlaylistCallOnSuccess(playlistModel);
                    }

                } catch (Exception e) {
                    // The exception's message, which can be null, becomes the failure text; no
                    // partial playlist is sent.
                    if (listener != null) {
                        listener.myPlaylistCallOnFailure(e.getMessage());
                    }
                }
            }

            // The three onFailure overloads each pass only the throwable to handleError, so the
            // status code and error body are dropped.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }
        };
    }

    /**
     * Handles communication or service failures and sends them to the listener.
     * 
     * @param e The throwable representing the failure.
     */
    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable becomes a null message instead of being dereferenced.
            listener.myPlaylistCallOnFailure(e == null ? null : e.getMessage());
        }
    }

    /**
     * Default image width
     */
    private final int DEFAULT_WIDTH = 100;
    /**
     * Default image height
     */
    private final int DEFAULT_HEIGHT = 100;

}
