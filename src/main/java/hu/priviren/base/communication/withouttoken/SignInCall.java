/*
 * Signs in with a user name and password. setAuthData builds the JSON body, and call() POSTs it to
 * GetAuthToken only once that body exists. A non-empty text reply is stored as the session token
 * with quotes stripped, the session is marked authenticated and the listener hears true; a null or
 * empty reply gives false. JSON building errors, encoding errors and transport failures reach
 * onAuthTokenFailure.
 */
package hu.priviren.base.communication.withouttoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.AuthTokenCallListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInCall extends AsyncRestAPICall {
    private AuthTokenCallListener listener;
    /**
     * Null until setAuthData runs; while it is null, call() sends nothing and no listener callback
     * fires.
     */
    private JSONObject jsonObj;
    public SignInCall(Context context, CommunicationBase communicationBase, AuthTokenCallListener listener) {
        super(context, communicationBase, "GetAuthToken");
        this.listener = listener;
    }

    public void setAuthData(String userId, String password) {
        // Each call replaces the whole body, so the last credentials set are the ones sent.
        jsonObj = new JSONObject();
        try {
            jsonObj.put("UserName",userId);
            jsonObj.put("Password", password);
        } catch (JSONException e) {
            if (listener!=null) {
                listener.onAuthTokenFailure(e.getMessage());
            }
        }
    }

    /**
     * call the rest api
     */
    @Override
    public void call() {
        if (communicationBase!=null && jsonObj!=null) {
            // Http Connection
            try {
                RequestHandle temp = communicationBase.executePOST(this,jsonObj);
                requestHandle = new WeakReference<>(temp);
            } catch (UnsupportedEncodingException e) {
                if (listener!=null) {
                    listener.onAuthTokenFailure(e.getMessage());
                }
            }
        }
    }


    @Override
    public void cretateHanlder() {
        responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handleError(throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String token) {
                // Unlike the anonymous sign-in, an empty reply counts as no token and leaves the
                // stored token untouched.
                if (token!=null && !token.equals("")) {
                    communicationBase.setToken(CommunicationBase.RemoveOuterQuote(token));
                    communicationBase.setAuthenticated(true);
                    if (listener!= null) {
                        listener.onAuthTokenSuccess(true);
                    }
                }
                else {
                    if (listener!= null) {
                        listener.onAuthTokenSuccess(false);
                    }
                }
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener!=null) {
            // A null throwable yields a null failure message.
            listener.onAuthTokenFailure(e == null ? null : e.getMessage());
        }
    }
}
