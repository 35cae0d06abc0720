/*
 * Wraps a remote mood engine's REST actions behind one shared instance, sending blocking HTTPS
 * requests with a new DefaultHttpClient for each call. An initialize action fetches an engine uid,
 * which is kept in the field and persisted through MoodEngineHelper, and every later action puts
 * that uid in its URL path. historyCount follows how far playback has moved forward since the last
 * initialization: skip and track-completed add to it, back subtracts, and getPlaylist uses it to
 * decide how many earlier tracks to request. Network and parsing failures are printed and turned
 * into a false or null result rather than thrown.
 */
package hu.priviren.base.communication;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.NowPlayingPlaylistModel;
import hu.priviren.base.communication.model.PlaylistTrackModel;
import hu.priviren.base.communication.model.TrackModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MoodEngineBase {

	/**
	 * Sent as both Width and Height in getPlaylist's request body; it is public, static and not
	 * final, so a change affects every later playlist request.
	 */
	public static int TRACK_IMAGE_SIZE = 100;

	/**
	 * Shared instance, created lazily by getInstance or replaced by initInstance.
	 */
	private static MoodEngineBase instance;

	/**
	 * release first removes the stored uid from preferences, so the new instance starts with a
	 * null uid and historyCount 0, and getInstance will not reload it because instance is then
	 * non-null; an initialize call must succeed before other engine actions have a uid to send.
	 */
	public static void initInstance(Context context) {
		release(context);
		instance = new MoodEngineBase();
	}

	/**
	 * Does nothing when no instance exists; passing null to setEngineUid removes the uid key from
	 * preferences.
	 */
	private static void release(Context context) {
		if (instance != null) {
			instance.setEngineUid(context, null);
			instance = null;
		}
	}

	/**
	 * On first use the uid is restored from preferences, so an engine session persisted earlier
	 * can be resumed; historyCount still starts at 0.
	 */
	public static MoodEngineBase getInstance(Context context) {
		if (instance == null) {
			instance = new MoodEngineBase();
			String engineUid = MoodEngineHelper.getEngineUid(context);
			instance.engineUid = engineUid;
		}

		return instance;
	}

	public String getEngineUid() {
		return engineUid;
	}

	/**
	 * Appended after the action name in every request path except the initialize calls, which
	 * receive a new value instead.
	 */
	private String engineUid;

	/**
	 * Preferences are written before the field, and a null uid removes the stored key rather than
	 * storing null.
	 */
	public synchronized void setEngineUid(Context context, String engineUid) {
		MoodEngineHelper.setEngineUid(context, engineUid);
		this.engineUid = engineUid;
	}

	private MoodEngineBase() {}

	private HttpClient getClient() {
		HttpClient client = new DefaultHttpClient();
		return client;
	}

	/**
	 * The four public initializers differ only in the action path; the uid argument is appended to
	 * it, as in "MoodEngineInitializeByArtist/" + uid.
	 */
	public boolean getSimpleMoodEngineUID(Context context, String token, String uid) {
		return getEngineUID(context, token, uid, "MoodEngineInitializeByMood/");
	}

	public boolean getArtistMoodEngineUID(Context context, String token, String uid) {
		return getEngineUID(context, token, uid, "MoodEngineInitializeByArtist/");
	}

	public boolean getTrackMoodEngineUID(Context context, String token, String uid) {
		return getEngineUID(context, token, uid, "MoodEngineInitializeByTrack/");
	}

	public boolean getGenreMoodEngineUID(Context context, String token, String uid) {
		return getEngineUID(context, token, uid, "MoodEngineInitializeByGenre/");
	}

	public int getHistoryCount() {
		return historyCount;
	}

	/**
	 * Starts at 0 and is reset to 0 by a successful initialize; it can go below zero because back
	 * subtracts without a lower bound.
	 */
	private int historyCount;

	/**
	 * Only a 200 response changes state: the body lines are concatenated without separators,
	 * passed through CommunicationBase.RemoveOuterQuote and stored as the new uid, then history is
	 * reset; any other status or an IOException leaves uid and history untouched and returns
	 * false.
	 */
	private boolean getEngineUID(Context context, String token, String uid, String actionName) {
		RequestParams rp = new RequestParams();
		rp.put(CommunicationBase.PLATFORM, CommunicationBase.ANDROID);
		rp.put(CommunicationBase.TOKEN, token);
		boolean result = false;
		try {
			// The query string carries the platform marker and the token; the token is only sent
			// by the initialize actions.
			String url = AsyncHttpClient.getUrlWithQueryString(false, CommunicationBase.getHttpsRestAPIAbsoluteUrl(actionName + uid),
					rp);
			HttpClient client = getClient();
			HttpGet getRequest = new HttpGet(url);
			HttpResponse response = client.execute(getRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line;
				StringBuilder content = new StringBuilder();
				while ((line = bufferedReader.readLine()) != null) {
					content.append(line);
				}
				bufferedReader.close();
				setEngineUid(context, CommunicationBase.RemoveOuterQuote(content.toString()));
				// A new uid means a new engine session, so earlier skips and completions no longer
				// count.
				historyCount = 0;
				result = true;
			} else {
				result = false;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean getEngineSkip() {
		return getEngineSkip(1);
	}

	/**
	 * engineCount goes into the path after the uid; on a 200 response it is added to historyCount,
	 * so history 3 and a skip of 2 give 5.
	 */
	public boolean getEngineSkip(int engineCount) {
		RequestParams rp = new RequestParams();
		rp.put(CommunicationBase.PLATFORM, CommunicationBase.ANDROID);
		boolean result = false;
		try {
			String url = AsyncHttpClient.getUrlWithQueryString(false, CommunicationBase.getHttpsRestAPIAbsoluteUrl("MoodEngineSkip/"
					+ getEngineUid() + "/" + Integer.toString(engineCount)), rp);
			HttpGet getRequest = new HttpGet(url);
			HttpClient client = getClient();
			HttpResponse response = client.execute(getRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				historyCount = historyCount + engineCount;
				result = true;
			} else {
				result = false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean getEngineBack() {
		return getEngineBack(1);
	}

	/**
	 * Mirrors getEngineSkip but subtracts on a 200 response, so history 1 and a back of 2 give -1.
	 */
	public boolean getEngineBack(int engineCount) {
		RequestParams rp = new RequestParams();
		rp.put(CommunicationBase.PLATFORM, CommunicationBase.ANDROID);
		boolean result = false;
		try {
			String url = AsyncHttpClient.getUrlWithQueryString(false, CommunicationBase.getHttpsRestAPIAbsoluteUrl("MoodEngineBack/"
					+ getEngineUid() + "/" + Integer.toString(engineCount)), rp);
			HttpGet getRequest = new HttpGet(url);
			HttpClient client = getClient();
			HttpResponse response = client.execute(getRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				historyCount = historyCount - engineCount;
				result = true;
			} else {
				result = false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean getEngineKeepAlive() {
		return getEngineBooleanResult("MoodEngineKeepAlive/");
	}

	/**
	 * Shared by keep-alive, release and reinitialize: true only on status 200, the response body
	 * is never read and historyCount is not changed.
	 */
	private boolean getEngineBooleanResult(String actionName) {
		RequestParams rp = new RequestParams();
		rp.put(CommunicationBase.PLATFORM, CommunicationBase.ANDROID);
		boolean result = false;
		try {
			String url = AsyncHttpClient.getUrlWithQueryString(false, CommunicationBase.getHttpsRestAPIAbsoluteUrl(actionName
					+ getEngineUid()), rp);
			HttpGet getRequest = new HttpGet(url);
			HttpClient client = getClient();
			HttpResponse response = client.execute(getRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = true;
			} else {
				result = false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	

	/**
	 * Only notifies the server; the local uid, the stored preference and historyCount stay as they
	 * were.
	 */
	public boolean getEngineRelease() {
		return getEngineBooleanResult("MoodEngineRelease/");
	}

	public boolean getEngineReInit() {
		return getEngineBooleanResult("MoodEngineReinitialize/");
	}

	/**
	 * On a 200 response adds exactly one to historyCount, the same local effect as a one-track
	 * skip.
	 */
	public boolean getEngineTrackCompleted() {
		RequestParams rp = new RequestParams();
		rp.put(CommunicationBase.PLATFORM, CommunicationBase.ANDROID);
		boolean result = false;
		try {
			String url = AsyncHttpClient.getUrlWithQueryString(false,
					CommunicationBase.getHttpsRestAPIAbsoluteUrl("MoodEngineTrackPlayingCompleted/" + getEngineUid()), rp);
			HttpGet getRequest = new HttpGet(url);
			HttpClient client = getClient();
			HttpResponse response = client.execute(getRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				historyCount++;
				result = true;
			} else {
				result = false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * UID and Name are required and getString throws JSONException when either is missing;
	 * PictureUrl and ExternalUID are optional. Artists and Genres must be present, since
	 * getJSONArray throws on a missing or null key, while Albums may be absent or null. Each
	 * artist, genre and album entry must carry UID, Name and ExternalUID, and an empty array
	 * leaves that model list unset.
	 */
	public static TrackModel getTrackInfo(JSONObject json) throws JSONException {
		TrackModel trackInfo = new TrackModel(json.getString("UID"), json.getString("Name"));
		if (!json.isNull("PictureUrl")) {
			trackInfo.setPictureUrl(json.getString("PictureUrl"));
		}
		if (!json.isNull("ExternalUID")) {
			trackInfo.setExternalUID(json.getString("ExternalUID"));
		}

		if (json.getJSONArray("Artists").length() > 0) {
			ArrayList<ArtistModel> artists = new ArrayList<ArtistModel>();
			for (int j = 0; j < json.getJSONArray("Artists").length(); j++) {
				JSONObject artistJSON = json.getJSONArray("Artists").getJSONObject(j);
				ArtistModel artist = new ArtistModel(artistJSON.getString("UID"), artistJSON.getString("Name"));
				artist.setExternalUid(artistJSON.getString("ExternalUID"));
				artists.add(artist);
			}
			trackInfo.setArtists(artists);
		}

		if (json.getJSONArray("Genres").length() > 0) {
			ArrayList<GenreModel> genres = new ArrayList<GenreModel>();
			for (int j = 0; j < json.getJSONArray("Genres").length(); j++) {
				JSONObject genreJSON = json.getJSONArray("Genres").getJSONObject(j);
				GenreModel genre = new GenreModel(genreJSON.getString("UID"), genreJSON.getString("Name"));
				genre.setExternalUid(genreJSON.getString("ExternalUID"));
				genres.add(genre);
			}
			trackInfo.setGenres(genres);
		}

		// Unlike Artists and Genres, Albums is checked for null first, so track JSON without
		// albums still parses.
		if (!json.isNull("Albums") && json.getJSONArray("Albums").length() > 0) {
			ArrayList<AlbumModel> albums = new ArrayList<AlbumModel>();
			for (int j = 0; j < json.getJSONArray("Albums").length(); j++) {
				JSONObject albumJSON = json.getJSONArray("Albums").getJSONObject(j);
				AlbumModel album = new AlbumModel(albumJSON.getString("UID"), albumJSON.getString("Name"));
				album.setExternalUid(albumJSON.getString("ExternalUID"));
				albums.add(album);
			}
			trackInfo.setAlbums(albums);
		}
		return trackInfo;
	}
	
	/**
	 * Same parsing rules as getTrackInfo except that Albums is never read; the position argument
	 * is stored on the model as it is.
	 */
	public static PlaylistTrackModel getPlaylistTrackModel(JSONObject json, int position) throws JSONException {
		PlaylistTrackModel playlistTrackModel = new PlaylistTrackModel(json.getString("UID"), json.getString("Name"));
		if (!json.isNull("PictureUrl")) {
			playlistTrackModel.setPictureUrl(json.getString("PictureUrl"));
		}
		if (!json.isNull("ExternalUID")) {
			playlistTrackModel.setExternalUID(json.getString("ExternalUID"));
		}

		if (json.getJSONArray("Artists").length() > 0) {
			ArrayList<ArtistModel> artists = new ArrayList<ArtistModel>();
			for (int j = 0; j < json.getJSONArray("Artists").length(); j++) {
				JSONObject artistJSON = json.getJSONArray("Artists").getJSONObject(j);
				ArtistModel artist = new ArtistModel(artistJSON.getString("UID"), artistJSON.getString("Name"));
				artist.setExternalUid(artistJSON.getString("ExternalUID"));
				artists.add(artist);
			}
			playlistTrackModel.setArtists(artists);
		}

		if (json.getJSONArray("Genres").length() > 0) {
			ArrayList<GenreModel> genres = new ArrayList<GenreModel>();
			for (int j = 0; j < json.getJSONArray("Genres").length(); j++) {
				JSONObject genreJSON = json.getJSONArray("Genres").getJSONObject(j);
				GenreModel genre = new GenreModel(genreJSON.getString("UID"), genreJSON.getString("Name"));
				genre.setExternalUid(genreJSON.getString("ExternalUID"));
				genres.add(genre);
			}
			playlistTrackModel.setGenres(genres);
		}
		playlistTrackModel.setPlaylistPosition(position);
		return playlistTrackModel;
	}


	/**
	 * POSTs {"Width":100,"Height":100} at the default image size and asks for 10 upcoming tracks,
	 * with lastSize being historyCount capped at 2, so a history of 5 sends 2 and a history of 1
	 * sends 1. Returns null on a non-200 status or when the request or body read fails; if a track
	 * fails to parse after result is created, the JSONException is caught and the partly filled
	 * model is returned.
	 */
	public NowPlayingPlaylistModel getPlaylist() {
		RequestParams rp = new RequestParams();
		rp.put(CommunicationBase.PLATFORM, CommunicationBase.ANDROID);
		// at most two already played tracks are requested
		rp.put("lastSize", Integer.toString((historyCount > 2 ? 2 : historyCount)));
		rp.put("nextSize", "10");

		NowPlayingPlaylistModel result = null;
		try {
			String url = AsyncHttpClient.getUrlWithQueryString(false,
					CommunicationBase.getHttpsRestAPIAbsoluteUrl("MoodEngineGetNowPlaying/" + getEngineUid()), rp);
			JSONObject imageSize = new JSONObject();
			imageSize.put("Width", TRACK_IMAGE_SIZE);
			imageSize.put("Height", TRACK_IMAGE_SIZE);
			HttpPost postRequest = new HttpPost(url);
			// Declares the body as JSON in UTF-8 to match the StringEntity built below.
			postRequest.addHeader("Content-Type", "application/json; charset=utf-8");
			StringEntity entity = new StringEntity(imageSize.toString(), "UTF-8");
			postRequest.setEntity(entity);
			HttpClient client = getClient();
			HttpResponse response = client.execute(postRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line;
				StringBuilder content = new StringBuilder();
				while ((line = bufferedReader.readLine()) != null) {
					content.append(line);
				}
				bufferedReader.close();
				JSONObject json = new JSONObject(content.toString());
				result = new NowPlayingPlaylistModel();
				// A missing, null or empty LastTracks or NextTracks array leaves that list unset
				// on the result.
				if (!json.isNull("LastTracks") && json.getJSONArray("LastTracks").length() > 0) {
					ArrayList<TrackModel> lastTracks = new ArrayList<TrackModel>();
					for (int i = 0; i < json.getJSONArray("LastTracks").length(); i++) {
						JSONObject inner_json = json.getJSONArray("LastTracks").getJSONObject(i);
						TrackModel trackInfo = getTrackInfo(inner_json);
						lastTracks.add(trackInfo);
					}
					result.setLastTracks(lastTracks);
				}

				if (!json.isNull("NextTracks") && json.getJSONArray("NextTracks").length() > 0) {
					ArrayList<TrackModel> nextTracks = new ArrayList<TrackModel>();
					for (int i = 0; i < json.getJSONArray("NextTracks").length(); i++) {
						JSONObject inner_json = json.getJSONArray("NextTracks").getJSONObject(i);
						TrackModel trackInfo = getTrackInfo(inner_json);
						nextTracks.add(trackInfo);
					}
					result.setNextTracks(nextTracks);
				}
			} else {
				result = null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
