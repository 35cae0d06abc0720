/*
 * Registers a user with a POST carrying culture, username, password and email as JSON. The
 * listener receives the numeric result code from the server. The constructor builds the body from
 * the SignUpParameter straight away, so call() needs no further setup. A success body is read as
 * text and converted to an integer, and failures go through handleError.
 */
package hu.priviren.gaan.communication;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.listener.SignUpCallListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpCall extends hu.priviren.base.communication.withouttoken.SignUpCall
{
    public SignUpCall(Context context, CommunicationBase communicationBase, SignUpParameter param, SignUpCallListener listener)
    {
        super(context, communicationBase, param, "SignUp", listener);

        // Runs after the superclass constructor, so the JSON built here is the body that call()
        // sends.
        createJson(param);
        this.listener = listener;
    }

    @Override
    public void call()
    {
        // Without a connection or a body, nothing is sent and no callback fires.
        if (communicationBase != null && jsonObj != null)
        {
            try
            {
                communicationBase.executePOST(SignUpCall.this, jsonObj);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void createJson(SignUpParameter param)
    {
        jsonObj = new JSONObject();
        try
        {
            jsonObj.put("Culture", param.getCulture());
            jsonObj.put("UserName", param.getUsername());
            jsonObj.put("Password", param.getPassword());
            jsonObj.put("Email", param.getEmail());
        }
        catch (JSONException e)
        {
            // A put failure is only printed, leaving jsonObj holding only the fields set so far.
            e.printStackTrace();
        }
    }

    @Override
    public void cretateHanlder()
    {
        responseHandler = new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable)
            {
                handleError(throwable);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s)
            {
                // The code is parsed only when a listener exists. The text left after
                // RemoveOuterQuote must be a decimal integer, or Integer.valueOf throws
                // NumberFormatException inside this callback.
                if (listener != null)
                {
                    String code = CommunicationBase.RemoveOuterQuote(s);
                    listener.signUpCallOnSuccess(Integer.valueOf(code));
                }
            }
        };
    }

    @Override
    protected void handleError(Throwable e)
    {
        if (listener != null)
        {
            // The listener gets null when no throwable accompanies the failure.
            listener.signUpCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
