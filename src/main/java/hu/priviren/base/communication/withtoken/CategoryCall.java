/*
 * Requests the categories of the kind given as categoryType. The constructor stores that kind in
 * requestParams, call() sends a GET with the token, and the handler from cretateHanlder maps the
 * JSON array reply to CategoryItemModel items for the listener. Each HTTP failure and each parse
 * error ends in the listener's failure method.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.CategoryCallListener;
import hu.priviren.base.communication.model.CategoryItemModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the categories of one kind ("FeaturedMood" or "FeaturedPlaylist") with a
 * token-authenticated GET. A category's uid selects its moods or playlists.
 */
public class CategoryCall extends AsyncRestAPICall {

    private CategoryCallListener listener;

    public CategoryCall(Context context, CommunicationBase communicationBase, String categoryType, CategoryCallListener listener) {
        super(context, communicationBase, "GetCategories");
        this.listener = listener;
        // The kind is passed on as given, with no check here.
        requestParams.put("categoryType", categoryType);
    }

    @Override
    public void call() {
        // No communication base means no request and no callback.
        if (communicationBase != null) {
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            // Only a weak reference to the handle is stored, so this call does not keep it alive
            // by itself.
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
                    ArrayList<CategoryItemModel> result = new ArrayList<CategoryItemModel>(response.length());
                    for (int j = 0; j < response.length(); j++) {
                        // Example: [{"UID":"c1","Name":"Chill"}, null, {"UID":"c2"}] fails as a
                        // whole at the third item, because Name is required, so the listener gets
                        // no list.
                        if (!response.isNull(j)) {
                            JSONObject item = response.getJSONObject(j);
                            // Only UID and Name are read; any other field of the item is ignored.
                            result.add(new CategoryItemModel(item.getString("UID"), item.getString("Name")));
                        }
                    }
                    if (listener != null) {
                        listener.categoryCallOnSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.categoryCallOnFailure(e.getMessage());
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
                // All three failure overloads forward only the throwable; the status code and
                // error body go no further.
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable is reported as a null message.
            listener.categoryCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
