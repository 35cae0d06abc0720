/*
 * Loads the displayable playlists of one category without their tracks. The category UID and an
 * excludeTracks flag travel as request parameters, while a 512 by 512 cropped image-size JSON body
 * is POSTed with the user's token. PlaylistHelper parses the array reply, and the resulting list
 * or an error message goes to the listener.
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
import hu.priviren.base.communication.listener.FeaturedPlaylistCallListener;
import hu.priviren.base.communication.model.PlaylistModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedPlaylistByCategoryUidCall extends AsyncRestAPICall {

    private final int DEFAULT_WIDTH = 512;
    private final int DEFAULT_HEIGHT = 512;

    private JSONObject jsonObj;
    private FeaturedPlaylistCallListener listener;

    public FeaturedPlaylistByCategoryUidCall(Context context, CommunicationBase communicationBase,
                                        String categoryUid, FeaturedPlaylistCallListener listener) {
        super(context, communicationBase, "GetDisplayablePlaylistByCategoryUIDPublic");

        this.listener = listener;

        requestParams.put("categoryUID", categoryUid);
        // The flag is sent as the text "true" and is the same for every instance.
        requestParams.put("excludeTracks", "true");

        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Replaces the size body built in the constructor, so it must run before call() to affect the
     * request.
     */
    public void setImageSize(int width, int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    @Override
    public void call() {
        // With a null jsonObj or communicationBase, nothing is sent and no listener callback
        // fires.
        if (communicationBase != null && jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<>(temp);
            } catch (UnsupportedEncodingException e) {
                // An UnsupportedEncodingException is only printed, so the listener gets no failure
                // callback in that case.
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

                try {
                    // A JSONException from the helper becomes a failure callback carrying its
                    // message; otherwise the whole list is passed on at once.
                    ArrayList<PlaylistModel> result = PlaylistHelper.getPlaylistsFromJSON(response);

                    if (listener != null) {
                        listener.featuredPlaylistCallOnSuccess(result);
                    }

                } catch (JSONException e) {
                    if (listener != null) {
                        listener.featuredPlaylistCallOnFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                // The library chooses among these three failure overloads from the shape of the
                // error body. Each forwards only the throwable to handleError, so the status code
                // and body are not passed on.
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

                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable gives the listener a null message.
            listener.featuredPlaylistCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
