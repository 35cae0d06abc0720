/*
 * Fetches full descriptions for a set of tracks with an authenticated POST and returns them as
 * TrackModel objects. setTracks builds the request body from the tracks' UIDs, call() posts it,
 * and the handler from cretateHanlder converts each reply entry with MoodEngineBase.getTrackInfo.
 * Parse errors and transport failures both reach the listener through GetTrackDescriptionsError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.MoodEngineBase;
import hu.priviren.base.communication.listener.GetTrackDescriptionsListener;
import hu.priviren.base.communication.model.TrackModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTrackDescriptionsCall extends AsyncRestAPICall {

    private GetTrackDescriptionsListener listener;

    /**
     * Request body; it stays null until setTracks runs, so setTracks is expected before call().
     */
    private JSONObject json;

    /**
     * Rebuilds the body each time; for example two tracks give
     * {"TrackUIDs":[uid1,uid2],"PictureSize":{"Width":512,"Height":512}}. An empty list yields an
     * empty TrackUIDs array, and a null list throws when iterated.
     */
    public void setTracks(ArrayList<TrackModel> tracks) {
        json = new JSONObject();
        JSONArray UIDs = new JSONArray();
        for (TrackModel track : tracks) {
            UIDs.put(track.getUid());
        }
        try {
            json.put("TrackUIDs", UIDs);
            JSONObject PictureBoxSize = new JSONObject();
            // The picture size is fixed at 512 by 512 here, unlike the calls that expose
            // setImageSize.
            PictureBoxSize.put("Width", 512);
            PictureBoxSize.put("Height", 512);
            json.put("PictureSize", PictureBoxSize);
        } catch (JSONException e) {
        }
    }

    public GetTrackDescriptionsCall(Context context, CommunicationBase communicationBase, GetTrackDescriptionsListener listener) {
        super(context, communicationBase, "TrackDescriptions");
        this.listener = listener;
    }

    @Override
    public void call() {
        // When communicationBase is null nothing is sent and no callback follows; an encoding
        // failure is only printed.
        if (communicationBase != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, json);
                requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Entries are converted in reply order, so result.get(i) describes response
                // element i.
                ArrayList<TrackModel> result = new ArrayList<TrackModel>(response.length());
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        TrackModel trackModel = MoodEngineBase.getTrackInfo(obj);
                        result.add(trackModel);
                    }
                    if (listener != null) {
                        listener.GetTrackDescriptionsSuccess(result);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.GetTrackDescriptionsError(e.getMessage());
                    }
                }
            }

            // Each failure overload, for text, array or object error bodies, forwards only the
            // throwable to handleError.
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
            listener.GetTrackDescriptionsError(e == null ? null : e.getMessage());
        }
    }
}
