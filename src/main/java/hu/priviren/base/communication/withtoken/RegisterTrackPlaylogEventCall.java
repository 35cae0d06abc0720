/*
 * Reports one playlog event for a track as a token-authenticated GET to RegisterTrackPlaylogEvent,
 * with trackUID and eventType fixed at construction. Success ignores the reply body, and failures
 * end in a handleError that does nothing. The caller therefore learns no outcome.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;

import java.lang.ref.WeakReference;

public class RegisterTrackPlaylogEventCall extends AsyncRestAPICall {

    /**
     * Event type strings that can be passed as the eventType argument.
     */
    public static String SKIP = "Skip";
    public static String PLAY = "Play";

    public RegisterTrackPlaylogEventCall(final Context acontext, final CommunicationBase acommunicationBase, final String uid, final String eventType) {
        super(acontext, acommunicationBase, "RegisterTrackPlaylogEvent");
        // Parameters are set once here and never cleared, so each call() on this instance sends
        // the same event.
        requestParams.put("trackUID", uid);
        requestParams.put("eventType", eventType);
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
        // A plain byte handler is enough because the reply body is never read.
        responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        // DO NOTHING
    }

}
