/*
 * Loads one playlist by uid. The constructor puts the uid into requestParams and a 512 by 512
 * cropped image-size body into jsonObj. call() posts both with the token, and the handler from
 * cretateHanlder passes the JSON object reply to PlaylistHelper.getPlaylistFromJSON and hands the
 * result to the listener. Parse errors and all HTTP failures reach the listener's failure method.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.helper.PlaylistHelper;
import hu.priviren.base.communication.listener.FeaturedPlaylistTrackListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one displayable playlist with its tracks with a tokened POST. It sends playlistUID as a
 * parameter and the image-size JSON as the body.
 */
public class FeaturedPlaylistTrackCall extends AsyncRestAPICall {

    /**
     * Requested image size in pixels, with both sides fixed at 512.
     */
    private final int DEFAULT_WIDTH = 512;
    private final int DEFAULT_HEIGHT = 512;

    private JSONObject jsonObj;
    private FeaturedPlaylistTrackListener listener;

    public FeaturedPlaylistTrackCall(Context context, CommunicationBase communicationBase,
                                     String playlistUid, FeaturedPlaylistTrackListener listener) {
        super(context, communicationBase, "GetDisplayablePlaylistByUIDPublic");
        this.listener = listener;
        requestParams.put("playlistUID", playlistUid);
        // Built once, so a repeated call() on this object sends the same body.
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    @Override
    public void call() {
        // A missing communication base or body means nothing is sent and no callback fires.
        if (communicationBase != null && jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                // The handle is kept through a weak reference, so this object alone does not keep
                // it alive.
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

            // Only a JSON object reply is handled on success; this handler has no JSONArray
            // success override.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A playlist without "Tracks" comes back with null tracks.
                    if (listener != null) {
                        // The helper runs only when a listener is set, so without one the reply is
                        // never parsed.
                        listener.featuredPlaylistTrackCallOnSuccess(PlaylistHelper.getPlaylistFromJSON(response));
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.featuredPlaylistTrackCallOnFailure(e.getMessage());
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
                super.onFailure(statusCode, headers, responseString, throwable);
                // Each failure overload forwards only the throwable, dropping the status code and
                // body.
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable gives a null message.
            listener.featuredPlaylistTrackCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
