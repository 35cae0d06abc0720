package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.NewArtistSearchCallListener;
import hu.priviren.base.communication.model.SearchResultModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Artist search call; the search methods come from NewBaseSearchCall.
 */
public class NewArtistSearchCall extends NewBaseSearchCall {

    private NewArtistSearchCallListener listener;

    public NewArtistSearchCall(Context context, CommunicationBase communicationBase, NewArtistSearchCallListener listener) {
        super(context, communicationBase);
        this.listener = listener;
    }

    @Override
    protected void initUrlPostfix() {
        URL_POSTFIX = "SearchByArtist/";
    }

    @Override
    public void cretateHanlder() {
        this.responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    SearchResultModel result = getSearchResult(response);
                    if (listener != null) {
                        listener.artistSearchCallOnSuccess(result);
                    }
                } catch (JSONException ex) {
                    if (listener != null) {
                        listener.artistSearchCallOnFailure(ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handleError(throwable);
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
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.artistSearchCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
