/*
 * Requests an anonymous token with a GET to the GetAnonymToken endpoint through the shared
 * CommunicationBase. The handler built in cretateHanlder stores the returned text as the session
 * token, marks the session as not authenticated, then tells the listener whether a token arrived.
 * Transport failures go through handleError to the listener's failure callback.
 */
package hu.priviren.base.communication.withouttoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.AuthTokenCallListener;

import java.lang.ref.WeakReference;

public class AnonymSignInCall extends AsyncRestAPICall {
    private AuthTokenCallListener listener;
    public AnonymSignInCall(Context context, CommunicationBase communicationBase, AuthTokenCallListener listener) {
        super(context, communicationBase, "GetAnonymToken");
        this.listener = listener;
    }

    /**
     * call the rest api
     */
    @Override
    public void call() {
        if (communicationBase!=null) {
            // Http Connection
            RequestHandle temp = communicationBase.executeGET(this);
            // Only a weak reference to the handle is kept, so this call object does not by itself
            // keep the request handle alive.
            requestHandle = new WeakReference<>(temp);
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
                // Only null counts as no token here; an empty body still passes and is stored.
                if (token!=null) {
                    communicationBase.setToken(CommunicationBase.RemoveOuterQuote(token));
                    // false marks the stored token as anonymous, whereas SignInCall sets true.
                    communicationBase.setAuthenticated(false);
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
            listener.onAuthTokenFailure(e == null ? null : e.getMessage());
        }
    }
}
