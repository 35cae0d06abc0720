/*
 * Sends the GetMyPlaylists request and turns its JSON array reply into a list of PlaylistModel
 * objects, each with numbered tracks, for a MyPlaylistsCallListener. The constructor stores a
 * default 100 by 100 cropped image-size JSON, which call() hands to the communication base
 * together with this call. The handler built by cretateHanlder walks the playlists, then their
 * items, then each item's artists, genres and albums. It reports either the whole list or one
 * failure message. Parsing errors and transport failures both end at the listener's failure
 * method.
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
import hu.priviren.base.communication.model.AlbumModel;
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
 * MyPlaylistsCall. Responsible for calling the GetMyPlaylists POST request.
 * 
 */
public class MyPlaylistsCall extends AsyncRestAPICall {

    /**
     * Listener for this class
     */
    private MyPlaylistsCallListener listener;
    /**
     * Json object for setting image size in request parameters.
     */
    private JSONObject jsonObj;

    /**
     * Constructor of My playlists call. Sets the listener and the Async client.
     * 
     * @param context The application context
     * @param communicationBase Custom communication base to avoid multiple instantiations of this class.
     * @param listener Interface for my playlists call
     */
    public MyPlaylistsCall(Context context, CommunicationBase communicationBase, MyPlaylistsCallListener listener) {
        // "GetMyPlaylists" is the service name handed to the base class.
        super(context, communicationBase, "GetMyPlaylists");
        this.listener = listener;
        // The defaults are compile-time constants, so they read as 100 here even before ordinary
        // field initializers run. Without this line call() would skip the request because jsonObj
        // is null.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Set small image size to return with the playlists.
     * 
     * @param width Image width.
     * @param height Image height.
     */
    public void setImageSize(int width, int height) {
        // Replaces the request JSON; the last value set before call() is the one sent.
        this.jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    /**
     * Call the GetMyPlaylists POST request.
     */
    @Override
    public void call() {
        // With no communication base or no image-size JSON, call() does nothing and no callback
        // fires.
        if (communicationBase != null && this.jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, this.jsonObj);
                // The handle is held only weakly, so this object does not keep it reachable.
                this.requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed; the listener is not told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the JSONHttpResponse callback.
     */
    @Override
    public void cretateHanlder() {
        // Only the JSONArray success overload is overridden, so a successful reply parsed as an
        // object goes to the base class's own handling instead of the listener.
        this.responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The capacity is the number of playlists in the reply. The list is handed on only
                // after every playlist parses; any exception inside the loop discards it.
                ArrayList<PlaylistModel> result = new ArrayList<PlaylistModel>(response.length());
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        PlaylistModel playlistModel = new PlaylistModel();
                        ArrayList<PlaylistTrackModel> trackList = new ArrayList<PlaylistTrackModel>();
                        // UID and Name are required on each playlist, while OwnerUserUID below is
                        // optional.
                        playlistModel.setUid(obj.getString("UID"));
                        playlistModel.setName(obj.getString("Name"));
                        if (!obj.isNull("OwnerUserUID")) {
                            playlistModel.setOwnerUID(obj.getString("OwnerUserUID"));
                        }
                        // PlaylistItems must exist on every playlist; an empty array gives a
                        // playlist with no tracks.
                        JSONArray jsonArrayPlaylist = obj.getJSONArray("PlaylistItems");
                        for (int k = 0; k < jsonArrayPlaylist.length(); k++) {
                            JSONObject inner_obj = jsonArrayPlaylist.getJSONObject(k);
                            PlaylistTrackModel trackModel = new PlaylistTrackModel(inner_obj.getString("UID"), inner_obj.getString("Name"));
                            // PictureUrl is optional and, when present, is stored exactly as
                            // given.
                            if (!inner_obj.isNull("PictureUrl")) {
                                trackModel.setPictureUrl(inner_obj.getString("PictureUrl"));
                            }
                            // Artists is required and each entry must be a non-null object with
                            // UID and Name; otherwise the whole reply fails.
                            JSONArray jsonArray = inner_obj.getJSONArray("Artists");
                            ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>(jsonArray.length());
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject neJSON = jsonArray.getJSONObject(j);
                                ArtistModel artist = new ArtistModel(neJSON.getString("UID"), neJSON.getString("Name"));
                                artistList.add(artist);
                            }
                            trackModel.setArtists(artistList);
                            // Re-reads the same item object as inner_obj; Genres follow the same
                            // rules as Artists.
                            jsonArray = jsonArrayPlaylist.getJSONObject(k).getJSONArray("Genres");
                            ArrayList<GenreModel> genreList = new ArrayList<GenreModel>(jsonArray.length());
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject neJSON = jsonArray.getJSONObject(j);
                                GenreModel genre = new GenreModel(neJSON.getString("UID"), neJSON.getString("Name"));
                                genreList.add(genre);
                            }
                            trackModel.setGenres(genreList);
                            // Albums is required too, so an item without this key fails the whole
                            // reply, not just that track.
                            jsonArray = jsonArrayPlaylist.getJSONObject(k).getJSONArray("Albums");
                            ArrayList<AlbumModel> albumList = new ArrayList<AlbumModel>(jsonArray.length());
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject neJSON = jsonArray.getJSONObject(j);
                                AlbumModel album = new AlbumModel(neJSON.getString("UID"), neJSON.getString("Name"));
                                // Each album also needs ExternalUID in addition to UID and Name.
                                album.setExternalUid(neJSON.getString("ExternalUID"));
                                albumList.add(album);
                            }
                            trackModel.setAlbums(albumList);
                            // Numbering restarts at 1 for each playlist, since k indexes that
                            // playlist's own items. For example, the second item of any playlist
                            // gets position 2.
                            trackModel.setPlaylistPosition(k+1);
                            trackList.add(trackModel);
                        }
                        playlistModel.setTracks(trackList);
                        result.add(playlistModel);
                    }
                    // An empty reply array still reaches the success callback, as an empty list.
                    if (listener != null) {
                        listener.myPlaylistsCallOnSuccess(result);
                    }
                } catch (Exception e) {
                    // Any exception is caught here and its message, which may be null, becomes the
                    // failure text.
                    if (listener != null) {
                        listener.myPlaylistsCallOnFailure(e.getMessage());
                    }
                }
            }

            // The three onFailure overloads each pass only the throwable to handleError, dropping
            // the status code and error body.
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
            listener.myPlaylistsCallOnFailure(e == null ? null : e.getMessage());
        }
    }

    /**
     * Default image width.
     */
    private final int DEFAULT_WIDTH = 100;
    /**
     * Default image height.
     */
    private final int DEFAULT_HEIGHT = 100;

}
