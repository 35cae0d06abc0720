/*
 * Requests all genres. The constructor sets only the endpoint, call() sends a GET with the token,
 * and the handler from cretateHanlder turns the JSON array reply into GenreModel items for the
 * listener. Parse errors and HTTP failures both reach the listener's failure method with a
 * message.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.AllGenreCallListener;
import hu.priviren.base.communication.model.GenreModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches every genre with a token-authenticated GET; each genre can start a genre radio.
 */
public class AllGenreCall extends AsyncRestAPICall {

    private AllGenreCallListener listener;

    public AllGenreCall(Context context, CommunicationBase communicationBase, AllGenreCallListener listener) {
        super(context, communicationBase, "AllGenres");
        this.listener = listener;
    }

    @Override
    public void call() {
        // Without a communication base, nothing is sent and no callback fires.
        if (communicationBase != null) {
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            // The handle is held weakly, so this call does not by itself keep it alive.
            requestHandle = new WeakReference<RequestHandle>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // UID and Name are required; null entries are skipped.
                    ArrayList<GenreModel> result = new ArrayList<GenreModel>(response.length());
                    for (int j = 0; j < response.length(); j++) {
                        // Example: [{"UID":"g1","Name":"Rock"}, null] yields one genre, but any
                        // item missing Name throws from getString, and the whole list is lost.
                        if (!response.isNull(j)) {
                            JSONObject item = response.getJSONObject(j);
                            GenreModel genre = new GenreModel(item.getString("UID"), item.getString("Name"));
                            // ExternalUID is optional: a missing key or a JSON null leaves the
                            // genre's external uid unset.
                            if (!item.isNull("ExternalUID")) {
                                genre.setExternalUid(item.getString("ExternalUID"));
                            }
                            result.add(genre);
                        }
                    }
                    if (listener != null) {
                        listener.allGenreCallOnSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.allGenreCallOnFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Every failure overload passes just the throwable to handleError; the status code
                // and error body are not forwarded.
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable becomes a null message.
            listener.allGenreCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
