/*
 * Sends an authenticated POST for the "FavoriteAlbums" action and turns the JSON array it gets
 * back into AlbumModel objects, each with its artists and genres. The constructor puts a maxCount
 * of 100 into the inherited request parameters and builds a default 256 by 256 cropped image-size
 * body. A caller may change that body with setImageSize, but only before call(), which posts
 * whatever jsonObj holds at that moment. The handler built in cretateHanlder reports parsed albums
 * to the listener, and every failure overload goes through handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.MyFavoriteAlbumsCallListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call response will be {@link java.util.ArrayList} with {@link hu.priviren.base.communication.model.AlbumModel}. Use {@link hu.priviren.base.communication.listener.MyFavoriteAlbumsCallListener#myFavoriteAlbumsCallOnSuccess} for handling data
 */
public class MyFavoriteAlbumsCall extends AsyncRestAPICall {

    /**
     * Default picture box that the constructor passes to setImageSize; a later setImageSize call
     * overrides it.
     */
    private final int DEFAULT_WIDTH = 256;
    private final int DEFAULT_HEIGHT = 256;

    /**
     * Request body posted by call(). It is replaced as a whole, so only the last size set is sent,
     * and if it is null, call() sends nothing.
     */
    private JSONObject jsonObj;
    private MyFavoriteAlbumsCallListener listener;

    /**
     * Creates and returns {@link hu.priviren.base.communication.withtoken.MyFavoriteAlbumsCall}. You have to call {@link hu.priviren.base.communication.withtoken.MyFavoriteAlbumsCall#call()} method for start communication.
     *
     * @param context           context object
     * @param communicationBase Communication base object {@link hu.priviren.base.communication.CommunicationBase}
     * @param listener          {@link hu.priviren.base.communication.listener.MyFavoriteAlbumsCallListener}
     */
    public MyFavoriteAlbumsCall(Context context, CommunicationBase communicationBase, MyFavoriteAlbumsCallListener listener) {
        super(context, communicationBase, "FavoriteAlbums");
        // Stored as the string "100", not as a number.
        requestParams.put("maxCount", "100");
        this.listener = listener;
        // Runs after the listener is assigned, so jsonObj already holds a body even if the caller
        // never sets a size.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Method for set requested size of pictures
     *
     * @param width  Requested picture width
     * @param height Requested picture height
     */
    public void setImageSize(int width, int height) {
        // Discards any earlier size; it has no effect on a request that call() has already
        // started.
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    /**
     * Calls the REST service.
     */
    @Override
    public void call() {
        // Returns without telling the listener, so a caller sees neither success nor failure.
        if (communicationBase == null || jsonObj == null) {
            return;
        }

        try {
            // The handle is held only weakly, so requestHandle.get() can return null once nothing
            // else refers to the request.
            RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
            requestHandle = new WeakReference<>(temp);
        } catch (UnsupportedEncodingException e) {
            // The listener is not notified here and requestHandle keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Response handler for the REST call.
     */
    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Every array response is parsed, whatever its status code.
                super.onSuccess(statusCode, headers, response);
                ArrayList<AlbumModel> list = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // The try sits inside the loop, so one malformed album is skipped with a
                    // failure callback and parsing goes on. For example, with three albums where
                    // the second lacks "Genres", the listener gets one failure and then a success
                    // with two albums.
                    try {
                        AlbumModel albumModel = new AlbumModel();
                        JSONObject albumJson = response.getJSONObject(i);
                        albumModel.setName(albumJson.getString("Name"));
                        albumModel.setUid(albumJson.getString("UID"));
                        // A missing or JSON-null PictureUrl leaves the image URL unset. Name, UID,
                        // Artists and Genres are required, and any of them missing throws
                        // JSONException.
                        if (!albumJson.isNull("PictureUrl")){
                            albumModel.setImageUrl(albumJson.getString("PictureUrl"));
                        }
                        // Both arrays are read before either loop, so a missing Genres key drops
                        // the album even when its artists are valid.
                        JSONArray artistJSONArray = albumJson.getJSONArray("Artists");
                        JSONArray genreJSONArray = albumJson.getJSONArray("Genres");
                        ArrayList<ArtistModel> artistList = new ArrayList<>();
                        ArrayList<GenreModel> genreList = new ArrayList<>();
                        for (int j = 0; j < artistJSONArray.length(); j++){
                            ArtistModel artistModel = new ArtistModel();
                            artistModel.setName(artistJSONArray.getJSONObject(j).getString("Name"));
                            artistModel.setUid(artistJSONArray.getJSONObject(j).getString("UID"));
                            artistList.add(artistModel);
                        }
                        for (int j = 0; j < genreJSONArray.length(); j++){
                            GenreModel genreModel = new GenreModel();
                            genreModel.setName(genreJSONArray.getJSONObject(j).getString("Name"));
                            genreModel.setUid(genreJSONArray.getJSONObject(j).getString("UID"));
                            genreList.add(genreModel);
                        }
                        // The lists are attached only after both loops finish, so a bad artist or
                        // genre entry discards the whole album rather than part of it.
                        albumModel.setArtists(artistList);
                        albumModel.setGenres(genreList);
                        list.add(albumModel);
                    } catch (JSONException e) {
                        if (listener != null){
                            listener.myFavoriteAlbumsCallOnFailure(e.toString());
                        }
                    }
                }
                // Runs once per response, after any per-item failure calls, even when the list is
                // empty or every item failed.
                if (listener != null){
                    listener.myFavoriteAlbumsCallOnSuccess(list);
                }
            }

            // The three failure overloads cover text, array and object error bodies. Each one
            // passes only the throwable on, so the status code and the body never reach the
            // listener.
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
     * Handles the error response
     *
     * @param e Approximate error description
     */
    @Override
    protected void handleError(Throwable e) {
        // A null throwable reaches the listener as a null message.
        if (listener != null) {
            listener.myFavoriteAlbumsCallOnFailure((e == null) ? null : e.getMessage());
        }
    }
}
