/*
 * Links the signed-in account to a Facebook identity by sending a token-authenticated GET to the
 * connect endpoint, with the provider name and the external user ID as parameters. The listener
 * gets a boolean on success, or the exception message on failure.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.FacebookConnectCallListener;

import java.lang.ref.WeakReference;

public class FacebookConnectCall extends AsyncRestAPICall {

    private FacebookConnectCallListener listener;

    public FacebookConnectCall(Context context, CommunicationBase communicationBase,
                               String externalUserId, FacebookConnectCallListener listener) {
        super(context, communicationBase, "SSOConnect");

        this.listener = listener;

        // Both values are put into requestParams in the constructor, so they are fixed before
        // call() sends them.
        requestParams.put("ssoProvider", "Facebook");
        requestParams.put("externalUserID", externalUserId);
    }

    @Override
    public void call() {
        if (communicationBase != null) {
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            requestHandle = new WeakReference<>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (listener != null) {
                    // The library calls onSuccess for any 2xx status, so this boolean separates
                    // 200 from the rest. A 204 reply, for example, reaches the listener as false
                    // rather than through the failure callback.
                    listener.facebookConnectCallOnSuccess(statusCode == 200);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.facebookConnectCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
