/*
 * Searches tracks by name prefix with a GET request and hands the matches to a listener as named
 * entities. Requests start through search(). It builds the URL from the SearchForGlobalTrack/
 * route and the encoded prefix, adds start and count to requestParams, then runs call(). The JSON
 * handler from cretateHanlder turns each array element into a NamedEntityModel carrying UID, Name
 * and ExternalUID, and every failure overload ends in handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.TrackSearchCallListener;
import hu.priviren.base.communication.model.NamedEntityModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communication class to search trackson the web interface <br />
 * Inherited from {@link AsyncRestAPICall}.
 */
public class TrackSearchCall extends AsyncRestAPICall {

    private TrackSearchCallListener listener;

    /**
     * Constructor to initiaize TrackSearchCall.
     *
     * @param context           Context of the caller activity.
     * @param communicationBase Instance of the {@link CommunicationBase} class.
     * @param listener          Listener to response of the call.
     */
    public TrackSearchCall(Context context, CommunicationBase communicationBase, TrackSearchCallListener listener) {
        // This superclass constructor takes no action string. The URL is set later by search().
        super(context, communicationBase);
        this.listener = listener;
    }

    /**
     * Executes the service call.
     *
     * @param prefix Prefix parameter of getting the suggestions.
     * @param start  Start parameter of getting the suggestions.
     * @param count  Count parameter of getting the suggestions.
     */
    public void search(String prefix, int start, int count) {
        try {
            // Example: search("abc", 0, 10) sets the URL to the absolute SearchForGlobalTrack/ URL
            // followed by the encoded "abc", with start "0" and count "10".
            url = CommunicationBase.getHttpsRestAPIAbsoluteUrl("SearchForGlobalTrack/") + CommunicationBase.encode(prefix);
            requestParams.put("start", Integer.toString(start));
            requestParams.put("count", Integer.toString(count));
            call();
        } catch (Exception e) {
            // Any exception raised while building or starting the request is only printed, and the
            // listener receives nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void call() {
        if (communicationBase != null) {
            // Sends a GET with whatever url and requestParams search() last set.
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            requestHandle = new WeakReference<RequestHandle>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(i, headers, jsonArray);

                ArrayList<NamedEntityModel> result = new ArrayList<>();
                try {
                    for (int ix = 0; ix < jsonArray.length(); ix++) {
                        // Null elements are skipped, so an array of null followed by one track
                        // object gives a one-item list.
                        if (jsonArray.isNull(ix)) continue;

                        // A missing UID, Name or ExternalUID throws JSONException. That abandons
                        // the whole list and reports the exception's message as a failure.
                        NamedEntityModel ne = new NamedEntityModel(
                                jsonArray.getJSONObject(ix).getString("UID"),
                                jsonArray.getJSONObject(ix).getString("Name"));
                        ne.setExternalUID(jsonArray.getJSONObject(ix).getString("ExternalUID"));
                        result.add(ne);
                    }
                    // An empty array still reaches the listener as a success with an empty list.
                    if (listener != null) {
                        listener.trackSearchCallOnSuccess(result);
                    }
                } catch (JSONException ex) {
                    if (listener != null) {
                        listener.trackSearchCallOnFailure(ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                handleError(throwable);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(i, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(i, headers, throwable, errorResponse);
                handleError(throwable);
            }
        };
    }

    /**
     * Reports the throwable's message, or null when there is none.
     */
    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.trackSearchCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
