/*
 * Fetches the featured-playlist genre categories with an authenticated GET and turns the JSON
 * array reply into NamedEntityModel objects for the listener. The constructor fixes the action
 * name passed to the superclass, call() starts the request through communicationBase, and the
 * handler built in cretateHanlder parses the reply and reports either a list or an error message.
 * Transport errors and parse errors both end in featuredPlaylistGenreCategoryCallOnFailure, and
 * every listener call is skipped when the listener is null.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.FeaturedPlaylistGenreCategoryCallListener;
import hu.priviren.base.communication.model.NamedEntityModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedPlaylistGenreCategoryCall extends AsyncRestAPICall {

    /**
     * May be null; each callback checks it first, so a null listener simply discards results.
     */
    private FeaturedPlaylistGenreCategoryCallListener listener;

    public FeaturedPlaylistGenreCategoryCall(Context context, CommunicationBase communicationBase, FeaturedPlaylistGenreCategoryCallListener listener) {
        super(context, communicationBase, "GetFeaturedPlaylistGenreCategories");
        this.listener = listener;
    }


    @Override
    public void call() {
        if (communicationBase != null) {
            // Without a communicationBase nothing is sent and the listener never hears back. Only
            // a weak reference to the handle is kept, so this object does not keep the handle
            // alive.
            RequestHandle temp = communicationBase.executeGETWithToken(this);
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
                    // Capacity matches the array, but null entries are skipped, so the result can
                    // be shorter: a reply of three entries with one null yields two models.
                    ArrayList<NamedEntityModel> result = new ArrayList<NamedEntityModel>(response.length());
                    for (int j = 0; j < response.length(); j++) {
                        if (!response.isNull(j)) {
                            // UID and Name are required; if either is missing the JSON call
                            // throws, the catch below reports the message, and no partial list is
                            // delivered.
                            NamedEntityModel ne = new NamedEntityModel(response.getJSONObject(j).getString("UID"), response.getJSONObject(j).getString("Name"));
                            if (!response.getJSONObject(j).isNull("ExternalUID")) {
                                ne.setExternalUID(response.getJSONObject(j).getString("ExternalUID"));
                            }
                            result.add(ne);
                        }
                    }
                    if (listener != null) {
                        listener.featuredPlaylistGenreCategoryCallOnSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.featuredPlaylistGenreCategoryCallOnFailure(e.getMessage());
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
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.featuredPlaylistGenreCategoryCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
