/*
 * Requests the featured home moods with an authenticated POST and returns them grouped as a list
 * of lists of MoodItemModel. The constructor stores how many to ask for and applies a default 256
 * by 256 image size; call() adds the category and number to requestParams and posts the image-size
 * body; the handler from cretateHanlder converts each group's Moods array in order. Any parse
 * error discards the whole result and is reported through onGetHomeMoodsCallError, the same
 * callback handleError uses for transport failures.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.GetHomeMoodsCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.MoodItemModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeMoodsCall extends AsyncRestAPICall {

    private GetHomeMoodsCallListener listener;
    private JSONObject jsonObj;

    private final int DEFAULT_WIDTH = 256;
    private final int DEFAULT_HEIGHT = 256;

    /**
     * Number of moods requested, sent as a decimal string, so 12 becomes "12".
     */
    private int number;


    public GetHomeMoodsCall(Context context, CommunicationBase restAPIBase, int number, GetHomeMoodsCallListener listener) {
        super(context, restAPIBase, "GetHomeMoods");
        this.listener = listener;
        this.number = number;
        // Ensures call() has a body even if setImageSize is never used.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Replaces the body; only requests started by a later call() see it.
     */
    public void setImageSize(int width, int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }


    @Override
    public void call() {
        if (communicationBase != null && jsonObj != null) {
            try {
                // Written into the inherited requestParams each time call() runs, before the
                // request starts.
                requestParams.put("categoryType", "FeaturedMood");
                requestParams.put("number", Integer.toString(number));
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed; the listener gets no callback.
                e.printStackTrace();
            }
        }
    }


    @Override
    public void cretateHanlder() {

        responseHandler = new JsonHttpResponseHandler() {
            // Expects a JSON array reply in which each element is an object holding one group of
            // moods.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The outer index matches the reply array: result.get(k) holds the moods of
                // response element k, in the server's order.
                ArrayList<ArrayList<MoodItemModel>> result = new ArrayList<ArrayList<MoodItemModel>>();
                try {
                    for (int k = 0; k < response.length(); k++) {
                        ArrayList<MoodItemModel> list = new ArrayList<>();
                        JSONObject jsonObject = response.getJSONObject(k);
                        // Every group must carry a Moods array; a missing one throws and aborts
                        // the whole parse.
                        JSONArray json = jsonObject.getJSONArray("Moods");
                        for (int i = 0; i < json.length(); i++) {
                            MoodItemModel item = new MoodItemModel(json.getJSONObject(i).getString("UID"), json.getJSONObject(i).getString("Name"));
                            if (!json.getJSONObject(i).isNull("MoodPictureUrl")) {
                                String link = json.getJSONObject(i).getString("MoodPictureUrl");
                                if (link != null) {
                                    // The text "null" is turned into a real null so callers see no
                                    // picture URL in either case.
                                    if (link.equals("null")) {
                                        link = null;
                                    }
                                    item.setMoodPictureUrl(link);
                                }
                            }
                            // ExternalUID, Artists and Genres are required for each mood, while
                            // null entries within Artists or Genres are skipped.
                            item.setExternalUID(json.getJSONObject(i).getString("ExternalUID"));
                            if (!json.getJSONObject(i).isNull("IsPlaylistMood")) {
                                item.setPlaylistMood(json.getJSONObject(i).getBoolean("IsPlaylistMood"));
                            }

                            JSONArray artistJSON = json.getJSONObject(i).getJSONArray("Artists");
                            ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();
                            for (int j = 0; j < artistJSON.length(); j++) {
                                if (!artistJSON.isNull(j)) {
                                    ArtistModel artist = new ArtistModel();
                                    artist.setName(artistJSON.getJSONObject(j).getString("Name"));
                                    artist.setUid(artistJSON.getJSONObject(j).getString("UID"));
                                    artistList.add(artist);
                                }
                            }
                            item.setArtists(artistList);
                            JSONArray genreJSON = json.getJSONObject(i).getJSONArray("Genres");
                            ArrayList<GenreModel> genreList = new ArrayList<GenreModel>();
                            for (int j = 0; j < genreJSON.length(); j++) {
                                if (!genreJSON.isNull(j)) {
                                    GenreModel genre = new GenreModel();
                                    genre.setName(genreJSON.getJSONObject(j).getString("Name"));
                                    genre.setUid(genreJSON.getJSONObject(j).getString("UID"));
                                    genreList.add(genre);
                                }
                            }
                            item.setGenres(genreList);
                            list.add(item);
                        }
                        result.add(list);
                    }
                    if (listener != null) {
                        listener.onGetHomeMoodsCallSuccess(result);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onGetHomeMoodsCallError(e.getMessage());
                    }
                }
            }

            // All three failure overloads, for text, array or object error bodies, forward just
            // the throwable.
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
            listener.onGetHomeMoodsCallError(e == null ? null : e.getMessage());
        }
    }
}
