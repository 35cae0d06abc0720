/*
 * Asks the server for one album's tracks. The constructor puts the album uid into requestParams
 * and a 512 by 512 cropped image-size body into jsonObj. call() posts both with the token, and the
 * handler from cretateHanlder parses the JSON array reply into TrackModel items through
 * MoodEngineBase.getTrackInfo. Results and failures go only to the listener.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.MoodEngineBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.AlbumTrackListListener;
import hu.priviren.base.communication.model.TrackModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the full track descriptions of one album, in album order, ready for playback. The body
 * carries the requested image size and the request is sent with the token.
 */
public class AlbumTrackListCall extends AsyncRestAPICall {

    /**
     * Requested cover width and height in pixels, both fixed at 512 and sent in the body as a
     * cropped size.
     */
    private final int DEFAULT_WIDTH = 512;
    private final int DEFAULT_HEIGHT = 512;

    private AlbumTrackListListener listener;
    private JSONObject jsonObj;

    public AlbumTrackListCall(Context context, CommunicationBase communicationBase, String albumUid, AlbumTrackListListener listener) {
        super(context, communicationBase, "AlbumTrackList");
        this.listener = listener;
        requestParams.put("albumUID", albumUid);
        // Built once here, so every call() on this object sends the same body.
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    @Override
    public void call() {
        // With no communication base or no body, call() returns without sending, and the listener
        // hears nothing.
        if (communicationBase != null && jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed; no listener method is called.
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
                // The capacity matches the reply length, and items are added in reply order, so
                // index i holds the reply's i-th track.
                ArrayList<TrackModel> result = new ArrayList<TrackModel>(response.length());
                try {
                    // Same track description shape as TrackDescriptions; any JSONException
                    // discards the whole list.
                    for (int i = 0; i < response.length(); i++) {
                        // Example: for a reply of [track, null, track], getJSONObject throws at
                        // index 1, so the listener gets one failure call and no list.
                        result.add(MoodEngineBase.getTrackInfo(response.getJSONObject(i)));
                    }
                    if (listener != null) {
                        listener.albumTrackCallOnSuccess(result);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.albumTrackCallOnFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // All three failure shapes (text, array or object body) end in handleError with
                // only the throwable; the error body is dropped.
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

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable is reported as a null message.
            listener.albumTrackCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
