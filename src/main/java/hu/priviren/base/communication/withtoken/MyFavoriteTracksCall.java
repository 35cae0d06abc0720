/*
 * Issues an authenticated POST for the "FavoriteTracks" action and maps the returned JSON array to
 * TrackModel objects carrying artist and genre lists. The constructor sets maxCount to 100 in the
 * request parameters and a default 100 by 100 cropped image-size body, which setImageSize can
 * replace before call(). call() posts the current body and keeps a weak reference to the request
 * handle. The handler from cretateHanlder parses successes item by item, and all failure paths
 * funnel into handleError, which notifies the listener.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.MyFavoriteTracksCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.TrackModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call response will be {@link java.util.ArrayList} with {@link hu.priviren.base.communication.model.TrackModel}. Use {@link hu.priviren.base.communication.listener.MyFavoriteTracksCallListener#myFavoriteTracksCallOnSuccess} for handling data
 */
public class MyFavoriteTracksCall extends AsyncRestAPICall {

    /**
     * Default image box applied in the constructor.
     */
    private final int DEFAULT_WIDTH = 100;
    private final int DEFAULT_HEIGHT = 100;

    /**
     * Body for the POST; null means call() silently does nothing.
     */
    private JSONObject jsonObj;
    private MyFavoriteTracksCallListener listener;

    /**
     * Creates and returns {@link hu.priviren.base.communication.withtoken.MyFavoriteTracksCall}. You have to call {@link hu.priviren.base.communication.withtoken.MyFavoriteTracksCall#call()} method for start communication.
     *
     * @param context           context object
     * @param communicationBase Communication base object {@link hu.priviren.base.communication.CommunicationBase}
     * @param listener          {@link hu.priviren.base.communication.listener.MyFavoriteTracksCallListener}
     */
    public MyFavoriteTracksCall(Context context, CommunicationBase communicationBase, MyFavoriteTracksCallListener listener) {
        super(context, communicationBase, "FavoriteTracks");
        // maxCount is a string in the inherited request parameters.
        requestParams.put("maxCount", "100");
        this.listener = listener;
        // Ensures a body exists before any call.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Method for set requested size of pictures
     *
     * @param width  Requested picture width
     * @param height Requested picture height
     */
    public void setImageSize(int width, int height) {
        // Must run before call() to affect the request, because call() reads jsonObj only when it
        // posts.
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    /**
     * Calls the REST service.
     */
    @Override
    public void call() {
        // The listener is not told about this skipped request.
        if (communicationBase == null || jsonObj == null) {
            return;
        }

        try {
            // Only a weak reference to the handle is kept, so it may be collected while otherwise
            // unreferenced.
            RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
            requestHandle = new WeakReference<>(temp);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is printed and not passed to the listener.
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
                // Parsing runs for any array response, with no status-code check.
                super.onSuccess(statusCode, headers, response);
                ArrayList<TrackModel> list = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // The per-item try keeps one bad track from aborting the rest. That track
                    // yields a failure callback and is left out of the list.
                    try {
                        TrackModel trackModel = new TrackModel();
                        JSONObject obj = response.getJSONObject(i);
                        trackModel.setName(obj.getString("Name"));
                        trackModel.setUid(obj.getString("UID"));
                        // PictureUrl is optional: absent or JSON null leaves it unset, while Name
                        // and UID must be present.
                        if (!obj.isNull("PictureUrl")) {
                            trackModel.setPictureUrl(obj.getString("PictureUrl"));
                        }
                        // Both nested arrays are required; if either is missing, the track is
                        // dropped.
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
                        // Attached only after both loops succeed, so a partly parsed track is
                        // never added.
                        trackModel.setArtists(artistList);
                        trackModel.setGenres(genreList);
                        list.add(trackModel);
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.myFavoriteTracksCallOnFailure(e.toString());
                        }
                    }
                }
                // Reached once per response even if every track failed. For example, with zero
                // valid tracks the listener gets failures and then an empty list.
                if (listener != null) {
                    listener.myFavoriteTracksCallOnSuccess(list);
                }
            }

            // All three overloads ignore the status code and error body and pass just the
            // throwable on.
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
        // A null throwable becomes a null message.
        if (listener != null) {
            listener.myFavoriteTracksCallOnFailure((e == null) ? null : e.getMessage());
        }
    }
}
