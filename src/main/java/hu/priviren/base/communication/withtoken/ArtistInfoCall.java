/*
 * Requests one artist's details by UID over an authenticated POST and turns the JSON reply into an
 * ArtistModel with its albums and tracks. The constructor stores the UID in requestParams and
 * fills the POST body with a cropped 256 by 256 image size, which setImageSize may replace before
 * call runs. cretateHanlder builds the response handler. A JSON object reply goes through
 * getArtistModelFromJson to the listener's success method, while parse errors and every failure
 * overload end at the listener's failure method.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.ArtistInfoCallListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.TrackModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistInfoCall extends AsyncRestAPICall {
	
	/**
	 * Default square image size that the constructor puts in the request body.
	 */
	private final int DEFAULT_WIDTH = 256;
	private final int DEFAULT_HEIGHT = 256;
	
    /**
     * Body of the POST; call sends nothing while it is null.
     */
    private JSONObject jsonObj;
	private ArtistInfoCallListener listener;
	
	public ArtistInfoCall(Context context,
			CommunicationBase communicationBase, String uid,
			ArtistInfoCallListener listener) {
		super(context, communicationBase, "ArtistInfo");
		this.listener = listener;
		
		setImageSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		requestParams.put("artistUID", uid);
	}

	@Override
	public void call() {
		// Without a CommunicationBase or a body the call is skipped and the listener is never
		// told.
		if(communicationBase != null && jsonObj != null)
		{
			RequestHandle temp;
			try {
				temp = communicationBase.executePOSTWithToken(this, jsonObj);
				// The handle is held only weakly, so this object does not keep it reachable.
				requestHandle = new WeakReference<RequestHandle>(temp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

    public void setImageSize(int width, int height) {
        jsonObj = ImageSizeHelper.getImageSizeJsonCropped(width, height);
    }


    /**
     * Static and public, so any artist-shaped JSON object can be parsed with it. UID and Name are
     * required: getString throws JSONException when either is missing, which aborts the whole
     * parse. The other top-level fields are set only when present and not null.
     */
    public static ArtistModel getArtistModelFromJson(JSONObject response) throws JSONException {
        ArtistModel artistModel = new ArtistModel(response.getString("UID") , response.getString("Name")  );

        if (!response.isNull("ExternalUID"))
            artistModel.setExternalUid(response.getString("ExternalUID"));

        if (!response.isNull("PictureUrl"))
            artistModel.setImageUrl(response.getString("PictureUrl"));

        if (!response.isNull("Albums")) {
            JSONArray array = response.getJSONArray("Albums");
            ArrayList<AlbumModel> albums = new ArrayList<AlbumModel>(array.length());

            for (int i = 0; i < array.length(); i++) {
                JSONObject inner_json = array.getJSONObject(i);
                AlbumModel album = new AlbumModel();

                album.setUid(inner_json.getString("UID"));
                album.setName(inner_json.getString("Name"));
                // Unlike PictureUrl, ReleaseYear and NumberOfTracks, the album UID, Name and
                // ExternalUID are read without a null check, so an album lacking one fails the
                // whole artist parse.
                album.setExternalUid(inner_json.getString("ExternalUID"));

                if (!inner_json.isNull("PictureUrl"))
                    album.setImageUrl(inner_json.getString("PictureUrl") );

                if (!inner_json.isNull("ReleaseYear"))
                    album.setReleaseYear(inner_json.getInt("ReleaseYear") );

                if (!inner_json.isNull("NumberOfTracks"))
                    album.setNumberOfTracks(inner_json.getInt("NumberOfTracks") );

                albums.add(album);
            }

            artistModel.setAlbums(albums);
        }

        // Tracks carry only UID, Name and an optional PictureUrl; a null array element makes
        // getJSONObject throw.
        if (!response.isNull("Tracks")) {
            JSONArray array = response.getJSONArray("Tracks");
            ArrayList<TrackModel> tracks = new ArrayList<TrackModel>(array.length());

            for (int i = 0; i < array.length(); i++) {
                JSONObject inner_json = array.getJSONObject(i);
                TrackModel track = new TrackModel();

                track.setUid(inner_json.getString("UID"));
                track.setName(inner_json.getString("Name"));

                if (!inner_json.isNull("PictureUrl"))
                    track.setPictureUrl(inner_json.getString("PictureUrl") );

                tracks.add(track);
            }

            artistModel.setTracks(tracks);
        }

        return  artistModel;
    }

	@Override
	public void cretateHanlder() {
		responseHandler = new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A JSONException from parsing reaches the listener as a failure carrying its
					// message, never as a success with a partial model.
					ArtistModel artistModel = getArtistModelFromJson(response);
					if (listener != null)
						listener.artistInfoCallOnSuccess(artistModel);
				} catch (JSONException e) {
					if (listener != null)
						listener.artistInfoCallOnFailure(e.getMessage());
				}
			}
			
			// The three onFailure overloads cover a text, JSON array and JSON object error body;
			// each ignores the body and reports only the throwable.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				handleError(throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				handleError(throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				handleError(throwable);
			}

			
		};
		

	}

	@Override
	protected void handleError(Throwable e) {
		if (listener != null)
		{
			// A null throwable is passed on as a null message.
			listener.artistInfoCallOnFailure(e == null ? null : e.getMessage());
		}
	}

}
