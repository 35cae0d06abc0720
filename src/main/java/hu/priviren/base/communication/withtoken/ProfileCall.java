/*
 * Posts an image-size body to the MySettingsWithProfileImage endpoint with the session token and
 * turns the JSON object reply into a ProfileModel. The constructor fills the body with a 100 by
 * 100 size through setImageSize, and callers may replace it before call(). The response handler
 * fills the model with getProfileFromJSON and reports either profileCallOnSuccess or
 * profileCallOnFailure. Transport failures go through handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.ProfileCallListener;
import hu.priviren.base.communication.model.ProfileModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCall extends AsyncRestAPICall {

    /**
     * Size used until setImageSize is called again.
     */
    private final int DEFAULT_WIDTH = 100;
    private final int DEFAULT_HEIGHT = 100;

    /**
     * Request body posted by call(), built by ImageSizeHelper.getImageSizeJsonCropped; call()
     * sends nothing while it is null.
     */
    private JSONObject jsonObj;
    ProfileCallListener listener;

    public ProfileCall(final Context acontext, final CommunicationBase acommunicationBase, ProfileCallListener listener) {
        super(acontext, acommunicationBase, "MySettingsWithProfileImage");
        this.listener = listener;
        // Sets the body at construction, so call() works without choosing a size first.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    @Override
    public void call() {
        if (communicationBase != null && jsonObj != null) {
            try {
                final RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the whole body, so only the latest size is sent; e.g. setImageSize(300, 200) after
     * construction discards the 100 by 100 default.
     */
    public void setImageSize(final int width, final int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                final ProfileModel profile = new ProfileModel();
                try {
                    // The model is filled in place; on JSONException the partly filled model is
                    // dropped and only the failure callback runs.
                    profile.getProfileFromJSON(response);
                } catch (final JSONException ex) {
                    if (listener != null) {
                        listener.profileCallOnFailure(ex.getMessage());
                    }
                    // Returning here keeps the success callback from also firing after a parse
                    // failure.
                    return;
                }
                if (listener != null) {
                    listener.profileCallOnSuccess(profile);
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handleError(throwable);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        // A null throwable becomes a null message.
        if (listener != null) {
            listener.profileCallOnFailure(e == null ? null : e.getMessage());
        }
    }

}
