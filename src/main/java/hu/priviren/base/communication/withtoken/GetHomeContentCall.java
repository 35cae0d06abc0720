/*
 * Loads the home screen content with an authenticated POST whose body carries the requested image
 * size, and splits the JSON object reply into new albums, popular albums and editorial moods. The
 * constructor applies a 256 by 256 size, setImageSize may replace it before call() sends it, and
 * the handler from cretateHanlder parses each section with getAlbum or getMood. The three sections
 * are parsed independently, so a broken section only leaves its own list short while the others
 * are still delivered through onGetHomeContentCallSuccess. Transport failures go to handleError,
 * which reports onGetHomeContentCallError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.GetHomeContentCallListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.model.TrackModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeContentCall extends AsyncRestAPICall {

    private GetHomeContentCallListener listener;
    /**
     * Request body built by ImageSizeHelper; call() sends nothing while it is null.
     */
    private JSONObject jsonObj;

    private final int DEFAULT_WIDTH = 256;
    private final int DEFAULT_HEIGHT = 256;


    public GetHomeContentCall(Context context, CommunicationBase restAPIBase, GetHomeContentCallListener listener) {
        super(context, restAPIBase, "GetHomeContent");
        this.listener = listener;
        // Runs in the constructor so a body exists even if the caller never sets a size.
        setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Rebuilds the body from scratch; it only affects requests started by a later call().
     */
    public void setImageSize(int width, int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }


    @Override
    public void call() {
        if (communicationBase != null && jsonObj != null) {
            try {
                // If the body cannot be encoded the exception is only printed, and the listener
                // receives neither success nor error.
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an album from one JSON object: UID and Name are required and throw JSONException when
     * absent, while every other field is set only when present and not null. Tracks, when given,
     * become TrackModel entries in array order, each again needing UID and Name.
     */
    private AlbumModel getAlbum(JSONObject response) throws JSONException {
        AlbumModel albumModel = new AlbumModel(response.getString("UID"),
                response.getString("Name"));
        if (!response.isNull("ExternalUID")) {
            albumModel.setExternalUid(response.getString("ExternalUID"));
        }
        if (!response.isNull("PictureUrl")) {
            albumModel.setImageUrl(response.getString("PictureUrl"));
        }
        if (!response.isNull("ReleaseYear")) {
            albumModel.setReleaseYear(response.getInt("ReleaseYear"));
        }
        if (!response.isNull("NumberOfTracks")) {
            albumModel.setNumberOfTracks(response.getInt("NumberOfTracks"));
        }
        if (!response.isNull("Tracks")) {
            JSONArray trackJSONArray = response.getJSONArray("Tracks");
            ArrayList<TrackModel> tracks = new ArrayList<TrackModel>(trackJSONArray.length());
            for (int i = 0; i < trackJSONArray.length(); i++) {
                JSONObject inner_json = trackJSONArray.getJSONObject(i);
                TrackModel trackModel = new TrackModel();

                trackModel.setUid(inner_json.getString("UID"));
                trackModel.setName(inner_json.getString("Name"));
                if (!inner_json.isNull("ExternalUID"))
                    trackModel.setExternalUID(inner_json.getString("ExternalUID"));
                if (!inner_json.isNull("PictureUrl"))
                    trackModel.setPictureUrl(inner_json.getString("PictureUrl"));

                tracks.add(trackModel);
            }
            albumModel.setTracks(tracks);
        }
        return albumModel;
    }

    /**
     * Parses one mood entry. ExternalUID and the Artists and Genres arrays are required, so their
     * absence throws; null entries inside those arrays are skipped rather than failing.
     */
    private MoodItemModel getMood(JSONObject response) throws JSONException {
        MoodItemModel item = new MoodItemModel(response.getString("UID"), response.getString("Name"));
        if (!response.isNull("MoodPictureUrl")) {
            String link = response.getString("MoodPictureUrl");
            if (link != null) {
                // A picture URL equal to the text "null" is stored as a real null, so callers see
                // no URL in either case.
                if (link.equals("null")) {
                    link = null;
                }
                item.setMoodPictureUrl(link);
            }
        }
        item.setExternalUID(response.getString("ExternalUID"));
        if (!response.isNull("IsPlaylistMood")) {
            item.setPlaylistMood(response.getBoolean("IsPlaylistMood"));
        }

        JSONArray artistJSON = response.getJSONArray("Artists");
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
        JSONArray genreJSON = response.getJSONArray("Genres");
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
        return item;
    }


    @Override
    public void cretateHanlder() {

        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // The lists are created before parsing so each one is non-null even when its
                // section fails.
                ArrayList<AlbumModel> newAlbums = new ArrayList<>();
                ArrayList<MoodItemModel> editorialRadios = new ArrayList<>();
                ArrayList<AlbumModel> popularAlbums = new ArrayList<>();

                // Each section has its own try block: an exception stops only that section and
                // keeps the entries parsed before it. If "New" holds three albums and the second
                // lacks a UID, newAlbums ends with just the first, while Popular and Editoral
                // still parse.
                try {
                    // The "New" array fills newAlbums.
                    JSONArray newJSONArray = response.getJSONArray("New");
                    for (int k = 0; k < newJSONArray.length(); k++) {
                        AlbumModel album = getAlbum(newJSONArray.getJSONObject(k));
                        newAlbums.add(album);
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the listener still receives a success
                    // callback, possibly with empty lists.
                    e.printStackTrace();
                }

                try {
                    JSONArray popularJSONArray = response.getJSONArray("Popular");
                    for (int k = 0; k < popularJSONArray.length(); k++) {
                        AlbumModel album = getAlbum(popularJSONArray.getJSONObject(k));
                        popularAlbums.add(album);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The "Editoral" array is parsed as moods into editorialRadios.
                    JSONArray editoralJSONArray = response.getJSONArray("Editoral");
                    for (int k = 0; k < editoralJSONArray.length(); k++) {
                        MoodItemModel radio = getMood(editoralJSONArray.getJSONObject(k));
                        editorialRadios.add(radio);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Success is reported even if every section failed, with the lists passed in the
                // order new, editorial, popular.
                if (listener != null) {
                    listener.onGetHomeContentCallSuccess(newAlbums, editorialRadios, popularAlbums);
                }
            }

            // The three overloads cover error bodies received as raw text, a JSON array or a JSON
            // object; each hands only the throwable to handleError.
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
            listener.onGetHomeContentCallError(e == null ? null : e.getMessage());
        }
    }
}
