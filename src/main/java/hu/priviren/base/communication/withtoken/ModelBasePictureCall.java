package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.ModelBasePictureCallListener;
import hu.priviren.base.communication.model.ModelBasePictureModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call response will be {@link hu.priviren.base.communication.model.ModelBasePictureModel}. Use {@link hu.priviren.base.communication.listener.ModelBasePictureCallListener#modelBasePictureCallListenerOnSuccess} for handling data
 * Do not create this object with constructor. Use {@link ModelBasePictureCall#GetArtistPictureCall GetArtistPictureCall} or {@link ModelBasePictureCall#GetAlbumPictureCall GetAlbumPictureCall} or {@link ModelBasePictureCall#GetMoodPictureCall GetMoodPictureCall} or {@link ModelBasePictureCall#GetTrackPictureCall GetTrackPictureCall} static object constructors instead
 */
public class ModelBasePictureCall extends AsyncRestAPICall {

    /**
     * Every variant asks for this picture box. The factories take no size, so all four request 100
     * by 100 cropped images.
     */
    private final int DEFAULT_WIDTH = 100;
    private final int DEFAULT_HEIGHT = 100;

    private ModelBasePictureCallListener listener;
    private JSONObject jsonObj;

    /**
     * Private, so the action name can only be one of the four the factories pass. The body is
     * built here once and never changes afterwards.
     */
    private ModelBasePictureCall(Context context, CommunicationBase communicationBase, ArrayList<String> guids, String action, ModelBasePictureCallListener listener) {
        super(context, communicationBase, action);
        this.listener = listener;
        setPostParameter(guids);
    }

    /**
     * Builds the POST body {"ContentUIDs": [...], "Size": {...}}. For guids ["a", "b"],
     * ContentUIDs becomes ["a", "b"], with order and duplicates kept as given.
     */
    private void setPostParameter(ArrayList<String> guids) {
        try {
            JSONArray contentUIDs = new JSONArray();
            // A null list still sends a body, with an empty ContentUIDs array.
            if (guids != null) {
                for (String uid : guids) {
                    contentUIDs.put(uid);
                }
            }
            JSONObject pictureBoxSize = ImageSizeHelper.getImageSizeJsonCropped(DEFAULT_WIDTH, DEFAULT_HEIGHT);
            jsonObj = pictureBoxSize;
            jsonObj = new JSONObject();
            jsonObj.put("ContentUIDs", contentUIDs);
            jsonObj.put("Size", pictureBoxSize);
        } catch (JSONException e) {

        }
    }

    /**
     * Creates and returns {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall}. You have to call {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall#call()} method for start communication.
     *
     * @param context           context object
     * @param communicationBase Communication base object {@link hu.priviren.base.communication.CommunicationBase}
     * @param guids             list of artist uids
     * @param listener          {@link hu.priviren.base.communication.listener.ModelBasePictureCallListener}
     * @return instance of {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall}
     */
    public static ModelBasePictureCall GetArtistPictureCall(Context context,
                                                            CommunicationBase communicationBase,
                                                            ArrayList<String> guids,
                                                            ModelBasePictureCallListener listener) {
        return new ModelBasePictureCall(context, communicationBase, guids, "ArtistPictureUrls", listener);
    }

    /**
     * Creates and returns {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall}. You have to call {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall#call()} method for start communication.
     *
     * @param context           context object
     * @param communicationBase Communication base object {@link hu.priviren.base.communication.CommunicationBase}
     * @param guids             list of album uids
     * @param listener          {@link hu.priviren.base.communication.listener.ModelBasePictureCallListener}
     * @return instance of {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall}
     */
    public static ModelBasePictureCall GetAlbumPictureCall(Context context,
                                                           CommunicationBase communicationBase,
                                                           ArrayList<String> guids,
                                                           ModelBasePictureCallListener listener) {
        return new ModelBasePictureCall(context, communicationBase, guids, "AlbumPictureUrls", listener);
    }

    /**
     * Creates and returns {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall}. You have to call {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall#call()} method for start communication.
     *
     * @param context           context object
     * @param communicationBase Communication base object {@link hu.priviren.base.communication.CommunicationBase}
     * @param guids             list of mood uids
     * @param listener          {@link hu.priviren.base.communication.listener.ModelBasePictureCallListener}
     * @return instance of {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall}
     */
    public static ModelBasePictureCall GetMoodPictureCall(Context context,
                                                          CommunicationBase communicationBase,
                                                          ArrayList<String> guids,
                                                          ModelBasePictureCallListener listener) {
        return new ModelBasePictureCall(context, communicationBase, guids, "MoodPictureUrls", listener);
    }

    /**
     * Creates and returns {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall}. You have to call {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall#call()} method for start communication.
     *
     * @param context           context object
     * @param communicationBase Communication base object {@link hu.priviren.base.communication.CommunicationBase}
     * @param guids             list of track uids
     * @param listener          {@link hu.priviren.base.communication.listener.ModelBasePictureCallListener}
     * @return instance of {@link hu.priviren.base.communication.withtoken.ModelBasePictureCall}
     */
    public static ModelBasePictureCall GetTrackPictureCall(Context context,
                                                           CommunicationBase communicationBase,
                                                           ArrayList<String> guids,
                                                           ModelBasePictureCallListener listener) {
        return new ModelBasePictureCall(context, communicationBase, guids, "TrackPictureUrls", listener);
    }

    /**
     * Calls the REST service.
     */
    @Override
    public void call() {
        // Without a communication base or a body nothing is sent, and the listener gets no
        // callback at all.
        if (communicationBase == null || jsonObj == null) {
            return;
        }

        try {
            RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
            // Only a weak reference is kept, so this call does not keep the request handle alive.
            requestHandle = new WeakReference<>(temp);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged; the listener is not told.
            e.printStackTrace();
        }
    }

    /**
     * Response handler for the REST call.
     */
    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Only exactly 200 counts as success. Any other status that reaches here, for
                // example 204, is reported as "Error 204".
                if (statusCode == 200) {

                    // One malformed item aborts the whole list: the listener gets a single error
                    // and no partial result.
                    try {
                        JSONObject json;
                        ArrayList<ModelBasePictureModel> result = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            json = response.getJSONObject(i);
                            // Both ContentUID and PictureUrl must be present. getString throws on
                            // a missing key, which lands in the catch below.
                            ModelBasePictureModel item = new ModelBasePictureModel(json.getString("ContentUID"), json.getString("PictureUrl"));
                            result.add(item);
                        }
                        if (listener != null) {
                            listener.modelBasePictureCallListenerOnSuccess(result);
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.modelBasePictureCallListenerOnError(e.toString());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.modelBasePictureCallListenerOnError("Error " + Integer.toString(statusCode));
                    }
                }
            }

            // The three failure overloads cover a text, array or object error body. Each forwards
            // only the throwable, so the listener gets the same kind of message whatever the body
            // shape.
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

    /**
     * Handles the error response
     *
     * @param e Approximate error description
     */
    @Override
    protected void handleError(Throwable e) {
        // The message may be null, either because no throwable was given or because it carried no
        // message.
        if (listener != null) {
            listener.modelBasePictureCallListenerOnError((e == null) ? null : e.getMessage());
        }
    }
}
