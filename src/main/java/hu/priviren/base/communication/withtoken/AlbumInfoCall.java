/*
 * Fetches one album's details by UID. The constructor puts albumUID in the request parameters and
 * sets a 256 by 256 cropped image size body, and call() POSTs that body with the session token to
 * AlbumInfo. The handler turns the JSON object reply into an AlbumModel with its tracks and
 * artists and hands it to the listener. A JSON error while parsing drops the whole result and
 * reports albumInfoCallOnFailure instead, as transport failures do.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.AlbumInfoCallListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.TrackModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumInfoCall extends AsyncRestAPICall {
    /**
     * Default image size applied in the constructor; setImageSize can override it before call().
     */
    private final int DEFAULT_WIDTH = 256;
    private final int DEFAULT_HEIGHT = 256;
    private AlbumInfoCallListener listener;
    /**
     * Request body holding the image size; each setImageSize call rebuilds it.
     */
    private JSONObject jsonObj;
    public AlbumInfoCall(Context context, CommunicationBase communicationBase, String uid,AlbumInfoCallListener listener) {
        super(context, communicationBase, "AlbumInfo");
        this.listener = listener;
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        requestParams.put("albumUID", uid);
    }

    /**
     * call the rest api
     */
    @Override
    public void call() {
        // If ImageSizeHelper yielded null there is no body and no request is sent.
        if (communicationBase!=null && jsonObj!=null) {
            // Http Connection
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this,jsonObj);
                requestHandle = new WeakReference<>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding error is only printed; the listener gets no callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the previous size body rather than merging with it, e.g. setImageSize(512, 512)
     * after construction sends only the 512 size.
     */
    public void setImageSize(int width, int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // UID and Name must be present; a missing one throws, and the listener gets
                    // albumInfoCallOnFailure with no partial model.
                    AlbumModel albumModel = new AlbumModel(response.getString("UID"), response.getString("Name"));
                    // Optional fields are guarded by isNull, which covers both absent keys and
                    // JSON null, so their setters are simply not called.
                    if (!response.isNull("ExternalUID")) {
                        albumModel.setExternalUid(response.getString("ExternalUID"));
                    }
                    if (!response.isNull("PictureUrl")) {
                        albumModel.setImageUrl(response.getString("PictureUrl"));
                    }
                    if (!response.isNull("ReleaseYear")) {
                        // getInt throws when the value cannot be read as a number, and that fails
                        // the whole call.
                        albumModel.setReleaseYear(response.getInt("ReleaseYear"));
                    }
                    if (!response.isNull("NumberOfTracks")) {
                        albumModel.setNumberOfTracks(response.getInt("NumberOfTracks"));
                    }
                    if (!response.isNull("Tracks")) {
                        JSONArray trackJSONArray = response.getJSONArray("Tracks");
                        // Sized to the array length so adding every element needs no regrowth.
                        ArrayList<TrackModel> tracks = new ArrayList<>(trackJSONArray.length());
                        for (int i = 0; i < trackJSONArray.length(); i++) {
                            JSONObject inner_json = trackJSONArray.getJSONObject(i);
                            TrackModel trackModel = new TrackModel();
                            // Each track needs UID and Name; one bad track fails the whole album,
                            // not just that entry.
                            trackModel.setUid(inner_json.getString("UID"));
                            trackModel.setName(inner_json.getString("Name"));
                            if (!inner_json.isNull("ExternalUID")) {
                                trackModel.setExternalUID(inner_json.getString("ExternalUID"));
                            }
                            if (!inner_json.isNull("PictureUrl")) {
                                trackModel.setPictureUrl(inner_json.getString("PictureUrl"));
                            }
                            tracks.add(trackModel);
                        }
                        albumModel.setTracks(tracks);
                    }
                    if (!response.isNull("Artists")) {
                        JSONArray artistJSONArray = response.getJSONArray("Artists");
                        ArrayList<ArtistModel> artists = new ArrayList<>(artistJSONArray.length());
                        for (int i = 0; i < artistJSONArray.length(); i++) {
                            JSONObject inner_json = artistJSONArray.getJSONObject(i);
                            ArtistModel artistModel = new ArtistModel();
                            // Artists follow the same rule: UID and Name are required, and
                            // ExternalUID is optional.
                            artistModel.setUid(inner_json.getString("UID"));
                            artistModel.setName(inner_json.getString("Name"));
                            if (!inner_json.isNull("ExternalUID")) {
                                artistModel.setExternalUid(inner_json.getString("ExternalUID"));
                            }
                            artists.add(artistModel);
                        }
                        albumModel.setArtists(artists);
                    }
                    // Reached only after every field has parsed, so the listener never sees a
                    // half-filled model.
                    if (listener != null) {
                        listener.albumInfoCallOnSuccess(albumModel);
                    }
                } catch (JSONException ex) {
                    if (listener!=null) {
                        listener.albumInfoCallOnFailure(ex.getMessage());
                    }
                }
            }

            // Each of the three failure overloads runs the library default and then forwards to
            // handleError, whichever form the error body took.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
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
        if (listener!=null) {
            listener.albumInfoCallOnFailure(e == null ? null : e.getMessage());
        }
    }


}
