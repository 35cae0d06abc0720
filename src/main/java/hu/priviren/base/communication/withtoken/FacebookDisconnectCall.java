/*
 * Removes the Facebook link from the signed-in account with a token-authenticated GET to the
 * disconnect endpoint, naming only the provider. The listener gets true only for status 200, and
 * otherwise an exception message, or null, on failure.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.FacebookDisconnectCallListener;

import java.lang.ref.WeakReference;

public class FacebookDisconnectCall extends AsyncRestAPICall {

    private FacebookDisconnectCallListener listener;

    public FacebookDisconnectCall(Context context, CommunicationBase communicationBase,
                                  FacebookDisconnectCallListener listener) {
        super(context, communicationBase, "SSODisconnect");

        this.listener = listener;

        requestParams.put("ssoProvider", "Facebook");
    }

    @Override
    public void call() {
        if (communicationBase != null) {
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            // Only a weak reference to the handle is kept. If communicationBase is null, nothing
            // is sent and the listener is never called.
            requestHandle = new WeakReference<>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (listener != null) {
                    // onSuccess covers every 2xx status, so a 201 or 204 reply is passed on as
                    // false rather than routed to the failure callback.
                    listener.facebookDisconnectCallOnSuccess(statusCode == 200);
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
            // A null throwable yields a null message.
            listener.facebookDisconnectCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
