/*
 * Sends the MyMoods request and turns its JSON array reply into a list of MoodItemModel objects
 * for a MyMoodsCallListener. The constructor names the call and stores a default 100 by 100
 * cropped image-size JSON. setImageSize or setHexaImageSize can replace that JSON before call()
 * hands it to the communication base. The handler built by cretateHanlder parses every mood with
 * its artists and genres, then reports either the whole list or one failure message. Transport
 * failures and JSON parsing errors both end at the listener's failure method, never at its success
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
import hu.priviren.base.communication.listener.MyMoodsCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.MoodItemModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My moods call class
 * 
 */
public class MyMoodsCall extends AsyncRestAPICall {

    /**
     * Listener
     */
    private MyMoodsCallListener listener;
    /**
     * Json object for setting image size in request parameters.
     */
    private JSONObject jsonObj;

    /**
     * Constructor of the class. Sets the listener and the Async client.
     * 
     * @param context The application context
     * @param communicationBase Communication base
     * @param listener MyMoodsCall listener
     */
    public MyMoodsCall(Context context, CommunicationBase communicationBase, MyMoodsCallListener listener) {
        // The base class receives "MyMoods" as the service name for this call.
        super(context, communicationBase, "MyMoods");
        this.listener = listener;
        // DEFAULT_WIDTH and DEFAULT_HEIGHT are final fields with constant initializers, so they
        // are compile-time constants. They read as 100 here even though ordinary field
        // initializers run only after super() returns. Without this line jsonObj would stay null
        // and call() would send nothing.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Call the MyMoods POST request.
     */
    @Override
    public void call() {
        // Both the communication base and the image-size JSON must be present; otherwise call()
        // returns with no request and no listener callback.
        if (communicationBase != null && this.jsonObj != null) {
            try {
                // This call object and the image-size JSON are handed to the communication base,
                // which returns the request's handle.
                RequestHandle temp = communicationBase.executePOSTWithToken(this, this.jsonObj);
                // The handle is held only weakly, so this object does not keep it reachable; the
                // reference can be cleared once nothing else holds the handle.
                this.requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed; the listener is not told, so a caller
                // waiting on it gets no callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Set small image size to return with the moods list
     * 
     * @param width Image width.
     * @param height Image height.
     */

    public void setImageSize(int width, int height) {
        // Replaces the whole request JSON; whichever of this and setHexaImageSize runs last before
        // call() decides what is sent.
        this.jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    /**
     * Set small image size to return with the moods list.
     * Return color hexadecimal.
     * 
     * @param width Image width.
     * @param height Image height.
     */

    public void setHexaImageSize(int width, int height) {
        // Follows the same replacement rule as setImageSize, but the JSON comes from the helper's
        // hexa variant.
        this.jsonObj = ImageSizeHelper.getImageSizeJsonHexa(width, height);
    }

    /**
     * Creates the JSONHttpResponse callback.
     */
    @Override
    public void cretateHanlder() {
        // Only the JSONArray success overload is overridden, so a successful reply parsed as a
        // JSON object or string goes to the base class's own handling instead of the listener.
        this.responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Items are collected here and handed over only after the whole array parses; one
                // bad element discards the list, and only the failure callback fires.
                ArrayList<MoodItemModel> result = new ArrayList<MoodItemModel>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // UID and Name are required: getString throws JSONException when a key is
                        // missing, which ends the loop and jumps to the catch below.
                        MoodItemModel item = new MoodItemModel(response.getJSONObject(i).getString(
                                "UID"), response.getJSONObject(i).getString(
                                "Name"));

                        // isNull is true for both a missing key and a JSON null, so the picture
                        // URL is optional.
                        if (!response.getJSONObject(i).isNull("MoodPictureUrl")) {
                            String link = response.getJSONObject(i).getString(
                                    "MoodPictureUrl");
                            if (link != null) {
                                // A text value of "null" is also treated as no picture, so the
                                // item gets a null URL instead of that string.
                                if (link.equals("null")) {
                                    link = null;
                                }
                                item.setMoodPictureUrl(link);
                            }
                        }

                        // ExternalUID is required just like UID and Name; a missing key fails the
                        // whole reply.
                        item.setExternalUID(response.getJSONObject(i).getString("ExternalUID"));
                        
                        // The playlist flag is set only when the key is present and not null;
                        // otherwise the model keeps its own default.
                        if(!response.getJSONObject(i).isNull("IsPlaylistMood")) {
                            item.setPlaylistMood(response.getJSONObject(i).getBoolean("IsPlaylistMood"));
                        }

                        // The Artists key must exist, but null entries inside the array are
                        // skipped. For example, [null, {"Name":"A","UID":"1"}] gives one artist.
                        JSONArray artistJSON = response.getJSONObject(i).getJSONArray(
                                "Artists");
                        ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();
                        for (int j = 0; j < artistJSON.length(); j++) {
                            if (!artistJSON.isNull(j)) {
                                ArtistModel artist = new ArtistModel();
                                artist.setName(artistJSON.getJSONObject(j).getString(
                                        "Name"));
                                artist.setUid(artistJSON.getJSONObject(j).getString(
                                        "UID"));
                                artistList.add(artist);
                            }
                        }
                        item.setArtists(artistList);

                        // Genres follow the same rules as Artists: the key is required and null
                        // entries are skipped.
                        JSONArray genreJSON = response.getJSONObject(i).getJSONArray(
                                "Genres");
                        ArrayList<GenreModel> genreList = new ArrayList<GenreModel>();
                        for (int j = 0; j < genreJSON.length(); j++) {
                            if (!genreJSON.isNull(j)) {
                                GenreModel genre = new GenreModel();
                                genre.setName(genreJSON.getJSONObject(j).getString(
                                        "Name"));
                                genre.setUid(genreJSON.getJSONObject(j).getString(
                                        "UID"));
                                genreList.add(genre);
                            }
                        }
                        item.setGenres(genreList);

                        result.add(item);
                    }
                    // An empty reply array still reaches the success callback, as an empty list.
                    if (listener != null) {
                        listener.getMyMoodsCallonSuccess(result);
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; its message becomes the failure text.
                    if (listener != null) {
                        listener.getMyMoodsCallonFailure(e.getMessage());
                    }
                }
            }

            // The three onFailure overloads cover the forms an error body can take. Each passes
            // only the throwable to handleError, so the status code and body are not forwarded.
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
            // A null throwable is passed on as a null message rather than dereferenced.
            listener.getMyMoodsCallonFailure(e == null ? null : e.getMessage());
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
