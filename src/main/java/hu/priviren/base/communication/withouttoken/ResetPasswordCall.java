/*
 * Asks the server to reset a password for an email address. setEmail must run before call(), which
 * POSTs the address as a quoted JSON string to ResetPassword. A successful reply body is parsed as
 * an integer and handed to resetPasswordOnSuccess, and transport failures reach
 * resetPasswordCallOnFailure.
 */
package hu.priviren.base.communication.withouttoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.ResetPasswordListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class ResetPasswordCall extends AsyncRestAPICall {
    private ResetPasswordListener listener;
    private String email;
    public ResetPasswordCall(Context context, CommunicationBase communicationBase, ResetPasswordListener listener) {
        super(context, communicationBase, "ResetPassword");
        this.listener = listener;
    }

    /**
     * call the rest api
     */
    @Override
    public void call() {
        if (communicationBase != null) {
            String value = "\"" + email + "\"";
            // Http Connection
            try {
                RequestHandle temp = communicationBase.executePOST(this,value);
                requestHandle = new WeakReference<>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding error is only printed; the listener is not told and requestHandle is
                // left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleError(error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (listener!=null) {
                    // The body must be decimal integer text, e.g. the bytes of 3 give 3; any other
                    // text makes parseInt throw inside this callback.
                    listener.resetPasswordOnSuccess(Integer.parseInt(new String(responseBody)));
                }
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener!=null) {
            listener.resetPasswordCallOnFailure(e == null ? null : e.getMessage());
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
