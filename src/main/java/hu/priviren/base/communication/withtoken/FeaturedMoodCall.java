/*
 * Fetches the moods of one category. The category UID goes into the path, and an image-size JSON
 * body is POSTed with the user's token. The JSON array reply is turned into MoodItemModel objects,
 * each with its artists and genres, and the whole list goes to the listener. A parsing error or a
 * failed request reaches the listener as a message instead. The size body is built in the
 * constructor, and either size setter may replace it before call() sends it.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.FeaturedMoodCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.MoodItemModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedMoodCall extends AsyncRestAPICall {

    private final int DEFAULT_WIDTH = 256;
    private final int DEFAULT_HEIGHT = 256;

    private JSONObject jsonObj;
    private FeaturedMoodCallListener listener;

    public FeaturedMoodCall(Context context, CommunicationBase communicationBase,
                              String categoryUid, FeaturedMoodCallListener listener) {

        super(context, communicationBase, "MoodsByCategoryUID/" + categoryUid);

        this.listener = listener;

        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Each setter replaces jsonObj, so whichever of setImageSize and setHexaImageSize runs last
     * before call() decides the image format requested.
     */
    public void setImageSize(int width, int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }

    public void setHexaImageSize(int width, int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonHexa(width, height);
    }

    @Override
    public void call() {
        // If jsonObj is null, the request is skipped entirely and the listener hears nothing.
        if (communicationBase != null && jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding error is only printed, and neither listener callback fires for it.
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

                // Items are gathered first and handed over only after the whole array parses. One
                // bad entry therefore fails the call, and the listener never sees a partial list.
                ArrayList<MoodItemModel> result = new ArrayList<>();

                try {
                    for (int i = 0; i < response.length(); i++) {
                        MoodItemModel item = new MoodItemModel(response.getJSONObject(i).getString("UID"),
                                response.getJSONObject(i).getString("Name"));
                        // isNull is true both for a missing key and for a JSON null, so in either
                        // case the picture URL is left unset.
                        if (!response.getJSONObject(i).isNull("MoodPictureUrl")) {
                            String link = response.getJSONObject(i).getString("MoodPictureUrl");
                            if (link != null) {
                                // A picture URL given as the literal text "null" is stored as a
                                // real null.
                                if (link.equals("null")) {
                                    link = null;
                                }

                                item.setMoodPictureUrl(link);
                            }
                        }
                        // ExternalUID, Artists and Genres are required. getString or getJSONArray
                        // throws JSONException when one is absent, which ends the parse in the
                        // catch below.
                        item.setExternalUID(response.getJSONObject(i).getString("ExternalUID"));
                        // When IsPlaylistMood is missing or null, the setter is skipped and the
                        // model keeps whatever default it has.
                        if (!response.getJSONObject(i).isNull("IsPlaylistMood")) {
                            item.setPlaylistMood(response.getJSONObject(i).getBoolean("IsPlaylistMood"));
                        }

                        JSONArray artistJSON = response.getJSONObject(i).getJSONArray("Artists");
                        ArrayList<ArtistModel> artistList = new ArrayList<>();
                        for (int j = 0; j < artistJSON.length(); j++) {
                            // Null entries in the artist array are skipped, and each remaining
                            // entry must carry Name and UID; genres are handled the same way.
                            if (!artistJSON.isNull(j)) {
                                ArtistModel artist = new ArtistModel();
                                artist.setName(artistJSON.getJSONObject(j).getString("Name"));
                                artist.setUid(artistJSON.getJSONObject(j).getString("UID"));
                                artistList.add(artist);
                            }
                        }
                        item.setArtists(artistList);

                        JSONArray genreJSON = response.getJSONObject(i).getJSONArray("Genres");
                        ArrayList<GenreModel> genreList = new ArrayList<>();
                        for (int j = 0; j < genreJSON.length(); j++) {
                            if (!genreJSON.isNull(j)) {
                                GenreModel genre = new GenreModel();
                                genre.setName(genreJSON.getJSONObject(j).getString("Name"));
                                genre.setUid(genreJSON.getJSONObject(j).getString("UID"));
                                genreList.add(genre);
                            }
                        }
                        item.setGenres(genreList);

                        result.add(item);
                    }

                    if (listener != null) {
                        listener.featuredMoodCallOnSuccess(result);
                    }

                } catch (JSONException e) {
                    if (listener != null) {
                        listener.featuredMoodCallOnFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // JsonHttpResponseHandler picks one of these three overloads depending on whether
                // the error body parsed as plain text, an array or an object. Every one of them
                // ends in handleError with the same throwable.
                super.onFailure(statusCode, headers, responseString, throwable);

                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.featuredMoodCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}
