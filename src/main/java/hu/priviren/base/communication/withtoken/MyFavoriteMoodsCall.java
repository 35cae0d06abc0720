/*
 * Posts an authenticated "FavoriteMoods" request and converts the returned JSON array into
 * MoodItemModel objects with nested artist and genre lists. Construction stores the listener, adds
 * maxCount 100 to the request parameters and sets a default 100 by 100 cropped image-size body.
 * setImageSize may swap that body before call() reads it. Results and errors flow back to the
 * listener through the handler created in cretateHanlder; the three failure overloads all end in
 * handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.MyFavoriteMoodsCallListener;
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
 * Call response will be {@link java.util.ArrayList} with {@link hu.priviren.base.communication.model.MoodItemModel}. Use {@link hu.priviren.base.communication.listener.MyFavoriteMoodsCallListener#myFavoriteMoodsCallOnSuccess} for handling data
 */
public class MyFavoriteMoodsCall extends AsyncRestAPICall {

    /**
     * Default box used by the constructor when it builds the first request body.
     */
    private final int DEFAULT_WIDTH = 100;
    private final int DEFAULT_HEIGHT = 100;

    /**
     * The whole POST body; call() does nothing while it is null.
     */
    private JSONObject jsonObj;
    private MyFavoriteMoodsCallListener listener;

    /**
     * Creates and returns {@link hu.priviren.base.communication.withtoken.MyFavoriteMoodsCall}. You have to call {@link hu.priviren.base.communication.withtoken.MyFavoriteMoodsCall#call()} method for start communication.
     *
     * @param context           context object
     * @param communicationBase Communication base object {@link hu.priviren.base.communication.CommunicationBase}
     * @param listener          {@link hu.priviren.base.communication.listener.MyFavoriteMoodsCallListener}
     */
    public MyFavoriteMoodsCall(Context context, CommunicationBase communicationBase, MyFavoriteMoodsCallListener listener) {
        // The action name passed to the base class selects which favorites list is requested.
        super(context, communicationBase, "FavoriteMoods");
        requestParams.put("maxCount", "100");
        this.listener = listener;
        // Gives call() a usable body from construction onward.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Method for set requested size of pictures
     *
     * @param width  Requested picture width
     * @param height Requested picture height
     */
    public void setImageSize(int width, int height) {
        // Replaces the previous body completely, so the width and height from the last call win.
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    /**
     * Call the REST service.
     */
    @Override
    public void call() {
        // Neither a request nor a listener callback happens on this early exit.
        if (communicationBase == null || jsonObj == null) {
            return;
        }

        try {
            // The returned handle is wrapped weakly and may be cleared once the library no longer
            // references it.
            RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
            requestHandle = new WeakReference<>(temp);
        } catch (UnsupportedEncodingException e) {
            // Only the stack trace is printed; the listener is never informed of this failure.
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
                // No status-code check is made; any JSON array response is parsed.
                super.onSuccess(statusCode, headers, response);
                ArrayList<MoodItemModel> list = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // Each mood is parsed inside its own try, so a JSONException reports one
                    // failure and skips only that mood.
                    try {
                        MoodItemModel moodItemModel = new MoodItemModel();
                        JSONObject obj = response.getJSONObject(i);
                        moodItemModel.setName(obj.getString("Name"));
                        moodItemModel.setUid(obj.getString("UID"));
                        // The picture key here is "MoodPictureUrl"; if it is absent or null, the
                        // picture URL stays unset instead of throwing.
                        if (!obj.isNull("MoodPictureUrl")){
                            moodItemModel.setMoodPictureUrl(obj.getString("MoodPictureUrl"));
                        }
                        // A missing Artists or Genres array throws, which drops this mood before
                        // any list is attached.
                        JSONArray artistJSONArray = obj.getJSONArray("Artists");
                        JSONArray genreJSONArray = obj.getJSONArray("Genres");
                        ArrayList<ArtistModel> artistList = new ArrayList<>();
                        ArrayList<GenreModel> genreList = new ArrayList<>();
                        for (int j = 0; j < artistJSONArray.length(); j++){
                            ArtistModel artist = new ArtistModel();
                            artist.setName(artistJSONArray.getJSONObject(j).getString("Name"));
                            artist.setUid(artistJSONArray.getJSONObject(j).getString("UID"));
                            artistList.add(artist);
                        }
                        for (int j = 0; j < genreJSONArray.length(); j++){
                            GenreModel genre = new GenreModel();
                            genre.setName(genreJSONArray.getJSONObject(j).getString("Name"));
                            genre.setUid(genreJSONArray.getJSONObject(j).getString("UID"));
                            genreList.add(genre);
                        }
                        // Lists are attached only after every artist and genre entry parsed. An
                        // entry without Name or UID removes the entire mood.
                        moodItemModel.setArtists(artistList);
                        moodItemModel.setGenres(genreList);
                        list.add(moodItemModel);
                    } catch (JSONException e) {
                        if (listener != null){
                            listener.myFavoriteMoodsCallOnFailure(e.toString());
                        }
                    }
                }
                // Always follows the loop, so the listener can receive failure callbacks and then
                // a success for the same response. For example, two moods with one malformed give
                // one failure and then a list of one.
                if (listener != null){
                    listener.myFavoriteMoodsCallOnSuccess(list);
                }
            }

            // Each overload forwards only the throwable, dropping the status code and the error
            // body.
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
        // A null throwable produces a null message for the listener.
        if (listener != null){
            listener.myFavoriteMoodsCallOnFailure((e == null) ? null : e.getMessage());
        }
    }
}
