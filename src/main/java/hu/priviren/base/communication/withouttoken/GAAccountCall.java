/*
 * Sends a GET to the GAAccountCode endpoint through the shared CommunicationBase and keeps only a
 * weak reference to the returned request handle.
 */
package hu.priviren.base.communication.withouttoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;

import java.lang.ref.WeakReference;

public class GAAccountCall extends AsyncRestAPICall {
    public GAAccountCall(Context context, CommunicationBase communicationBase) {
        super(context, communicationBase, "GAAccountCode");
    }

    /**
     * call the rest api
     */
    @Override
    public void call() {
        // When communicationBase is null no request is made and requestHandle keeps its previous
        // value.
        if (communicationBase!=null) {
            // Http Connection
            RequestHandle temp = communicationBase.executeGET(this);
            requestHandle = new WeakReference<>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are routed to handleError, which this class overrides with an empty
                // body.
                handleError(throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String gaAccountCode) {
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
    }
}
