/*
 * Searches albums by name prefix. search() builds the URL from the SearchForGlobalAlbum/ path plus
 * the encoded prefix, sets the start and count parameters and then runs call(), which GETs with
 * the session token. The reply is read as a JSON array; each non-null entry becomes a
 * NamedEntityModel with UID, Name and ExternalUID, and the list goes to the listener. Parsing
 * errors and transport failures reach albumSearchCallOnFailure.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.AlbumSearchCallListener;
import hu.priviren.base.communication.model.NamedEntityModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumSearchCall extends AsyncRestAPICall {
    private AlbumSearchCallListener listener;

    public AlbumSearchCall(Context context, CommunicationBase communicationBase,AlbumSearchCallListener listener) {
        // No endpoint name is passed; search() sets url before each request.
        super(context, communicationBase);
        this.listener = listener;
    }

    public void search(String prefix, int start, int count) {
        try {
            // The prefix is appended to the path after CommunicationBase.encode rather than sent
            // as a parameter; start and count go as decimal strings, e.g. 40 becomes "40".
            url = CommunicationBase.getHttpsRestAPIAbsoluteUrl("SearchForGlobalAlbum/") + CommunicationBase.encode(prefix);
            requestParams.put("start", Integer.toString(start));
            requestParams.put("count", Integer.toString(count));
            call();
        } catch (Exception e) {
            // Any exception from building the URL or from call() is only printed, so the listener
            // is not notified.
            e.printStackTrace();
        }
    }

    /**
     * call the rest api
     */
    @Override
    public void call() {
        if (communicationBase!=null) {
            // Http Connection
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            requestHandle = new WeakReference<>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            // This overload receives an array reply; an empty array gives the listener an empty
            // list.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    ArrayList<NamedEntityModel> result = new ArrayList<>();
                    for (int j = 0; j < response.length(); j++) {
                        // Null entries are skipped, so the result can be shorter than the array.
                        if (!response.isNull(j)) {
                            NamedEntityModel ne = new NamedEntityModel(response.getJSONObject(j).getString("UID"), response.getJSONObject(j).getString("Name") );
                            // ExternalUID is read without an isNull check, so an entry missing it
                            // throws and the whole search reports failure instead of a partial
                            // list.
                            ne.setExternalUID(response.getJSONObject(j).getString("ExternalUID"));
                            result.add(ne);
                        }
                    }
                    if (listener!= null) {
                        listener.albumSearchCallOnSuccess(result);
                    }
                } catch (Exception e) {
                    // Catches Exception rather than only JSONException, so runtime errors during
                    // parsing also end here.
                    if (listener!=null) {
                        listener.albumSearchCallOnFailure(e.getMessage());
                    }
                }
            }

            // Each failure overload runs the library default first and then reports through
            // handleError.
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
        if (listener!=null) {
            listener.albumSearchCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
