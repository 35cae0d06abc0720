/*
 * Exchanges a Facebook user id for an auth token with a GET to GetAuthTokenSSOWithUserName,
 * sending the id and the fixed provider name as request parameters. On a JSON object reply it
 * reads Token and UserName, stores the token with quotes stripped, marks the session authenticated
 * and passes the user name to the listener. A missing, null or empty token, a JSON error or a
 * transport failure each end in onFacebookAuthTokenFailure, with a message that may be null.
 */
package hu.priviren.base.communication.withouttoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.FacebookAuthTokenCallListener;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthTokenCall extends AsyncRestAPICall {
    private FacebookAuthTokenCallListener listener;
    public FacebookAuthTokenCall(Context context, CommunicationBase communicationBase, String facebookId, FacebookAuthTokenCallListener listener) {
        super(context, communicationBase, "GetAuthTokenSSOWithUserName");
        this.listener = listener;
        // Parameters are fixed at construction, so every call() on this instance sends the same
        // id.
        requestParams.put("ssoUserID", facebookId);
        requestParams.put("ssoProvider", "Facebook");
    }

    /**
     * call the rest api
     */
    @Override
    public void call() {
        if (communicationBase!=null) {
            // Http Connection
            RequestHandle temp = communicationBase.executeGET(this);
            requestHandle = new WeakReference<>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isNull is true both when Token is absent and when it is JSON null, so either
                // case reports the literal message instead of an exception text.
                if (!response.isNull("Token")) {
                    try {
                        String token = response.getString("Token");
                        // "UserName" is required too; if it is absent, getString throws before the
                        // token is stored, and the listener gets the failure.
                        String username = response.getString("UserName");
                        // An empty Token fails via handleError(null), so the listener receives a
                        // null message rather than an error text.
                        if (token!=null && !token.equals("")) {
                            communicationBase.setToken(CommunicationBase.RemoveOuterQuote(token));
                            communicationBase.setAuthenticated(true);
                            if (listener != null) {
                                listener.onFacebookAuthTokenSuccess(username);
                            }
                        } else {
                            handleError(null);
                        }
                    } catch (JSONException e) {
                        handleError(e);
                    }
                } else {
                    if (listener!= null) {
                        listener.onFacebookAuthTokenFailure("token is null");
                    }
                }
            }

            // The library picks one of the three onFailure overloads by how the error body parses
            // (object, array or plain text); each of them reports through handleError.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener!=null) {
            // A null throwable gives a null message rather than an exception here.
            listener.onFacebookAuthTokenFailure(e == null ? null : e.getMessage());
        }
    }
}
