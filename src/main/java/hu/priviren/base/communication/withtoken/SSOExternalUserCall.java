/*
 * Queries the token-protected SSOExternalUserID endpoint with ssoProvider fixed to the Facebook
 * provider and passes the text reply to an SSOExternalUserListener. The body is run through
 * CommunicationBase.RemoveOuterQuote before the success callback. Failures go through handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.SSOExternalUserListener;

import java.lang.ref.WeakReference;

public class SSOExternalUserCall extends AsyncRestAPICall {

    private static final String SSO_PROVIDER_FACEBBOK = "Facebook";

    private SSOExternalUserListener listener;

    public SSOExternalUserCall(final Context acontext, final CommunicationBase acommunicationBase, SSOExternalUserListener listener) {
        super(acontext, acommunicationBase, "SSOExternalUserID");
        this.listener = listener;
        // The provider is the only parameter and is set once, so repeated call() requests are
        // identical.
        requestParams.put("ssoProvider", SSO_PROVIDER_FACEBBOK);
    }

    @Override
    public void call() {
        if (communicationBase != null) {
            final RequestHandle temp = communicationBase.executeGETWithToken(this);
            requestHandle = new WeakReference<RequestHandle>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        // A text handler is used because the reply is read as a plain string, not parsed as JSON.
        responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(final int statusCode, final Header[] headers, String responseString, Throwable throwable) {
                handleError(throwable);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                if (listener != null) {
                    // Without a listener the reply is dropped.
                    listener.SSOExternalUserListeneOnSuccess(CommunicationBase.RemoveOuterQuote(content));
                }
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        // A null throwable becomes a null message.
        if (listener != null) {
            listener.SSOExternalUserListeneOnFailure(e == null ? null : e.getMessage());
        }
    }

}
