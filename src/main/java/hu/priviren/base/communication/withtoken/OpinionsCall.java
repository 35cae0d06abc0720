/*
 * Fetches liked and banned flags for a batch of entity UIDs from a token-protected endpoint chosen
 * by OpinionType. Instances come from the getInstance factories, which map the type to an endpoint
 * name and then set the UIDs, type and listener. call() posts the UIDs as a JSON array of strings.
 * The response handler turns the JSON array reply into OpinionModel objects and passes them,
 * together with the type, to the listener. Parse failures and transport failures both end in
 * opinionsCallOnFailure.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.OpinionsCallListener;
import hu.priviren.base.communication.model.OpinionModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpinionsCall extends AsyncRestAPICall {

    private OpinionsCallListener listener;
    private OpinionType type;
    /**
     * Must be non-null when call() runs; otherwise call() sends nothing and no callback follows.
     */
    private List<String> uids;

    public void setListener(OpinionsCallListener listener) {
        this.listener = listener;
    }

    public void setType(OpinionType type) {
        this.type = type;
    }

    public void setUids(List<String> uids) {
        this.uids = uids;
    }

    /**
     * Convenience for a single UID, which is wrapped in a one-element list before delegating to
     * the list factory.
     */
    public static OpinionsCall getInstance(Context acontext, CommunicationBase acommunicationBase, String uid, OpinionType type, OpinionsCallListener listener) {
        ArrayList<String> list = new ArrayList<String>(1);
        list.add(uid);
        return getInstance(acontext, acommunicationBase, list, type, listener);
    }

    /**
     * type must not be null, because switching on a null enum throws NullPointerException before
     * any call is built. The list is stored by reference, so changes made to it before call() runs
     * are reflected in the request body.
     */
    public static OpinionsCall getInstance(Context acontext, CommunicationBase acommunicationBase, List<String> uids, OpinionType type, OpinionsCallListener listener) {
        String urlSuffix = "";

        switch (type) {
            case ARTIST_OPINION: {
                urlSuffix = "ArtistOpinions";
                break;
            }
            case ALBUM_OPINION: {
                urlSuffix = "AlbumOpinions";
                break;
            }
            case GENRE_OPINION: {
                urlSuffix = "GenreOpinions";
                break;
            }
            case TRACK_OPINION: {
                urlSuffix = "TrackOpinions";
                break;
            }
            case MOOD_OPINION: {
                urlSuffix = "MoodOpinions";
                break;
            }
            default: {
                urlSuffix = "";
                break;
            }
        }

        // The endpoint name becomes the URL given to the base constructor, e.g. TRACK_OPINION
        // yields "TrackOpinions".
        OpinionsCall call = new OpinionsCall(acontext, acommunicationBase, urlSuffix);
        call.setUids(uids);
        call.setType(type);
        call.setListener(listener);
        return call;
    }

    /**
     * Private, so instances get their URL only through the type mapping in getInstance.
     */
    private OpinionsCall(Context acontext, CommunicationBase acommunicationBase, String url) {
        super(acontext, acommunicationBase, url);
    }

    @Override
    public void call() {
        if (communicationBase != null && uids != null) {
            try {

                // UIDs go into the body in list order, e.g. a list of "a1" and "b2" becomes
                // ["a1","b2"].
                JSONArray array = new JSONArray();
                for (String uid : uids) {
                    array.put(uid);
                }

                // The executor may throw UnsupportedEncodingException; it is printed and no
                // request starts, so no listener callback follows.
                RequestHandle temp = communicationBase.executePOSTWithToken(this, array);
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
                try {
                    // Each element must be an object with a string EntityUID and boolean Banned
                    // and Liked fields; one bad element throws JSONException and discards the
                    // whole batch.
                    ArrayList<OpinionModel> result = new ArrayList<OpinionModel>(response.length());

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        OpinionModel opinionModel = new OpinionModel();
                        opinionModel.setEntityUID(obj.getString("EntityUID"));
                        opinionModel.setBanned(obj.getBoolean("Banned"));
                        opinionModel.setLiked(obj.getBoolean("Liked"));
                        result.add(opinionModel);
                    }

                    if (listener != null) {
                        // The type is passed back with the list so one listener can tell apart
                        // replies to calls of different types.
                        listener.opinionsCallOnSuccess(result, type);
                    }

                } catch (JSONException ex) {
                    if (listener != null) {
                        listener.opinionsCallOnFailure(ex.getMessage());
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
            listener.opinionsCallOnFailure(e == null ? null : e.getMessage());
        }
    }

}
