/*
 * Reports an advertisement with a POST whose JSON body carries the ad uid and the client. The
 * listener is told only whether the request succeeded. report builds the body and then starts
 * call(); the handler ignores the response bytes and maps the outcome to one of the two listener
 * methods.
 */
package hu.priviren.gaan.communication;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.gaan.communication.listener.ReportAdvertismentCallListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ReportAdvertismentCall extends AsyncRestAPICall
{
    private ReportAdvertismentCallListener listener;
    /**
     * Built by report. Until report runs, call() sends nothing.
     */
    private JSONObject jsonObj;

    public ReportAdvertismentCall(Context context, CommunicationBase communicationBase, ReportAdvertismentCallListener listener)
    {
        super(context, communicationBase, "ReportAdvertisment");

        this.listener = listener;
    }

    public void report(String uid, String client)
    {
        try
        {
            jsonObj = new JSONObject();
            jsonObj.put("AdUid", uid);
            jsonObj.put("Client", client);
            call();
        }
        catch (Exception e)
        {
            // A failure while building the body or starting the request is only printed, and the
            // listener is not notified.
            e.printStackTrace();
        }
    }

    @Override
    public void call()
    {
        if (communicationBase != null && jsonObj != null)
        {
            try
            {
                // The request handle is kept only weakly, as in the other calls.
                RequestHandle temp = communicationBase.executePOST(ReportAdvertismentCall.this, jsonObj);
                requestHandle = new WeakReference<>(temp);
            }
            catch (UnsupportedEncodingException e)
            {
                // The encoding error from executePOST is printed, and no listener callback
                // follows.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cretateHanlder()
    {
        responseHandler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (listener != null)
                {
                    listener.reportAdvertisementCallOnSuccess();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable throwable)
            {
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e)
    {
        if (listener != null)
        {
            listener.reportAdvertisementCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
