/*
 * Asks the server for artists similar to a given one and converts the JSON array reply into artist
 * models for a listener. The constructor puts the artist UID and a fixed count of 20 into
 * requestParams. It also builds a default 256 by 256 cropped image-size JSON, which call() sends
 * as the POST body. setImageSize can replace that body before call(). The handler from
 * cretateHanlder parses each element with ArtistInfoCall.getArtistModelFromJson, and every failure
 * path ends in handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.SimiliarArtistCallListener;
import hu.priviren.base.communication.model.ArtistModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communication class to obtain the similar artists of the current artist <br />
 * Inherited from {@link AsyncRestAPICall}.
 */
public class SimiliarArtistCall extends AsyncRestAPICall {

    private String artistUid;

    /**
     * Default image edge in pixels, applied in the constructor.
     */
    private final int DEFAULT_WIDTH = 256;
    private final int DEFAULT_HEIGHT = 256;
    private SimiliarArtistCallListener listener;
    /**
     * POST body describing the wanted image size. call() sends nothing while it is null.
     */
    private JSONObject jsonObj;

    /**
     * Consturctor to initialize SimilarArtistCall.
     *
     * @param context           Context of the caller activity.
     * @param communicationBase Instance of the {@link CommunicationBase} class.
     * @param artistUid         UID of the artist.
     * @param listener          Listener to response of the call.
     */
    public SimiliarArtistCall(Context context, CommunicationBase communicationBase, String artistUid,
                              SimiliarArtistCallListener listener) {
        super(context, communicationBase, "GetSimilarArtists");
        this.artistUid = artistUid;
        this.listener = listener;
        // This runs before any caller can reach setImageSize, so a later setImageSize(512, 512)
        // simply replaces the 256 by 256 body.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        requestParams.put("artistUID", artistUid);
        // The count is sent as the string "20" and cannot be changed through this class.
        requestParams.put("count", "20");

    }

    @Override
    public void call() {
        if (communicationBase != null && jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setups the call with the size of the artist images we want to download.
     *
     * @param w Width of the image.
     * @param h Height of the image.
     */
    public void setImageSize(int w, int h) {
        // Overwrites the previous body, so it affects only requests started after this point.
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(w, h);
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            // This overload receives the reply when it parses as a JSON array. An empty array
            // yields a success with an empty list.
            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                super.onSuccess(i, headers, jsonArray);

                ArrayList<ArtistModel> result = new ArrayList<>();
                try {
                    for (int ix = 0; ix < jsonArray.length(); ix++) {
                        // A non-object element, such as null, throws JSONException. That discards
                        // the partly built list and reports the exception's message as a failure.
                        JSONObject artistJson = jsonArray.getJSONObject(ix);
                        ArtistModel artistModel = ArtistInfoCall.getArtistModelFromJson(artistJson);

                        result.add(artistModel);
                    }
                    if (listener != null) {
                        listener.similiarArtistCallOnSuccess(result);
                    }
                } catch (JSONException ex) {
                    if (listener != null) {
                        listener.similiarArtistCallOnFailure(ex.getMessage());
                    }
                }
            }

            // Each of the three failure overloads lets the library handle the failure first, then
            // forwards only the throwable to handleError.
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
            listener.similiarArtistCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
