/*
 * Sends the user's UI culture code to the server as a POST and passes the text reply to a
 * listener. The constructor fixes the culture and the listener, and call() posts the culture. The
 * text handler from cretateHanlder reports success with the raw body, or reports failure through
 * handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.SetMyUICultureCallListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * Communication class to update the users culture <br />
 * Inherited from {@link AsyncRestAPICall}.
 */
public class SetMyUICultureCall extends AsyncRestAPICall {

    private String culture;
    private SetMyUICultureCallListener listener;

    /**
     * Constructor to initialize SetMyUICultureCall.
     *
     * @param context           Context of the caller activity.
     * @param communicationBase Instance of the {@link CommunicationBase} class.
     * @param culture           Culture code.
     * @param listener          Listener to response of the call.
     */
    public SetMyUICultureCall(Context context, CommunicationBase communicationBase,
                              String culture, SetMyUICultureCallListener listener) {
        super(context, communicationBase, "SetMyUICulture2");
        this.culture = culture;
        this.listener = listener;
    }

    @Override
    public void call() {
        // A null communicationBase means no request is sent and no callback follows.
        if (communicationBase != null) {
            try {
                // The code is wrapped in double quotes so the body reads as a JSON string. For
                // example, en-US is sent as "en-US" with the quotes included.
                RequestHandle temp = communicationBase.executePOSTWithToken(this, "\"" + culture + "\"");
                requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed, and no listener callback follows.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                handleError(throwable);
            }

            // The body is passed on without RemoveOuterQuote and without any status check.
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (listener != null) {
                    listener.setMyUICultureCallOnSuccess(s);
                }
            }
        };
    }

    /**
     * Reports the throwable's message, or null when there is none.
     */
    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.setMyUICultureCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
