/*
 * Loads the user's favorite artists. The constructor puts maxCount into requestParams and a 256 by
 * 256 cropped image-size body into jsonObj. call() posts both with the token, and the handler from
 * cretateHanlder builds ArtistModel items from the JSON array reply. Items are parsed one by one,
 * so for a single reply the listener can receive failure calls and then a success call.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.MyFavoriteArtistsCallListener;
import hu.priviren.base.communication.model.ArtistModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call response will be {@link java.util.ArrayList} with {@link hu.priviren.base.communication.model.ArtistModel}. Use {@link hu.priviren.base.communication.listener.MyFavoriteArtistsCallListener#myFavoriteArtistsCallOnSuccess} for handling data
 */
public class MyFavoriteArtistsCall extends AsyncRestAPICall {

    /**
     * Artist pictures are requested at 256 pixels square, half the size the album and playlist
     * calls ask for.
     */
    private final int DEFAULT_WIDTH = 256;
    private final int DEFAULT_HEIGHT = 256;

    private JSONObject jsonObj;
    private MyFavoriteArtistsCallListener listener;

    public MyFavoriteArtistsCall(Context context, CommunicationBase communicationBase, MyFavoriteArtistsCallListener listener) {
        super(context, communicationBase, "FavoriteArtists");
        // Asks for at most 100 favorites in one response.
        requestParams.put("maxCount", "100");
        this.listener = listener;
        // Built once here, so every call() on this object posts the same size body.
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    @Override
    public void call() {
        // Returns early, with no callback, when there is no communication base or no body.
        if (communicationBase == null || jsonObj == null) {
            return;
        }

        try {
            RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
            requestHandle = new WeakReference<>(temp);
        } catch (UnsupportedEncodingException e) {
            // Encoding failures are only printed; the listener gets no callback.
            e.printStackTrace();
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Collects only the items that parsed, so it can end up shorter than the reply.
                ArrayList<ArtistModel> list = new ArrayList<>();
                // Each item is parsed on its own, as in MyFavoriteAlbumsCall: a malformed one
                // triggers a failure callback and is left out, and the loop goes on.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject artistJson = response.getJSONObject(i);
                        // UID and Name are required; ExternalUID and PictureUrl below are optional
                        // and stay null when missing or JSON null.
                        ArtistModel artistModel = new ArtistModel(artistJson.getString("UID"), artistJson.getString("Name"));
                        if (!artistJson.isNull("ExternalUID")) {
                            artistModel.setExternalUid(artistJson.getString("ExternalUID"));
                        }
                        if (!artistJson.isNull("PictureUrl")) {
                            artistModel.setImageUrl(artistJson.getString("PictureUrl"));
                        }
                        list.add(artistModel);
                    } catch (JSONException e) {
                        if (listener != null) {
                            // This path reports e.toString(), which includes the exception class
                            // name, while handleError reports only getMessage().
                            listener.myFavoriteArtistsCallOnFailure(e.toString());
                        }
                    }
                }
                // Example: a three-item reply with a malformed second item gives one failure call,
                // then this success call with two artists. An empty reply gives a success call
                // with an empty list.
                if (listener != null) {
                    listener.myFavoriteArtistsCallOnSuccess(list);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Each failure overload forwards only the throwable; the status code and error
                // body are dropped.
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
            // A null throwable is reported as a null message.
            listener.myFavoriteArtistsCallOnFailure((e == null) ? null : e.getMessage());
        }
    }
}
