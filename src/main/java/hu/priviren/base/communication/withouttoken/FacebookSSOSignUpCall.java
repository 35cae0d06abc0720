/*
 * Builds a sign-up request at construction and sends it when call() runs. The query parameters go
 * into requestParams, user name and email go into a JSON body, and the POST goes out without a
 * token. The handler made by cretateHanlder turns the text reply into an integer for the listener,
 * and its failure path goes through handleError.
 */
package hu.priviren.base.communication.withouttoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.FacebookSSOSignUpCallListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new user for a Facebook account, posted without token to "SSOSignUp". The provider
 * and the external user id go as parameters, as in SSOConnect; user name and email as the body.
 * The server replies with an integer result code (0 means registered).
 */
public class FacebookSSOSignUpCall extends AsyncRestAPICall {

    private FacebookSSOSignUpCallListener listener;
    private JSONObject jsonObj;

    public FacebookSSOSignUpCall(Context context, CommunicationBase communicationBase, String username, String email,
                                 String externalUserId, FacebookSSOSignUpCallListener listener) {
        super(context, communicationBase, "SSOSignUp");
        this.listener = listener;
        requestParams.put("ssoProvider", "Facebook");
        requestParams.put("externalUserID", externalUserId);
        // The body object exists before the puts, so it is still there if a put fails, and call()
        // then sends whatever keys were added.
        jsonObj = new JSONObject();
        try {
            jsonObj.put("UserName", username);
            jsonObj.put("Email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void call() {
        if (communicationBase != null && jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOST(this, jsonObj);
                // Only a weak reference to the handle is kept, so holding this call does not by
                // itself keep the handle alive.
                requestHandle = new WeakReference<>(temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only the throwable reaches handleError; the status code and the reply text are
                // not passed on.
                handleError(throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                if (listener != null) {
                    // The reply is a decimal code, bare or quoted ("0").
                    String code = CommunicationBase.RemoveOuterQuote(content);
                    // Example: a reply of 0 gives code 0, meaning registered. Without a listener,
                    // the reply is not parsed at all.
                    listener.onFacebookSSOSignUpCallSuccess(Integer.valueOf(code));
                }
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable is reported as a null message.
            listener.onFacebookSSOSignUpCallFailure(e == null ? null : e.getMessage());
        }
    }
}
