/*
 * Talks to a server-side playback engine by posting JSON to "player/..." endpoints and turning the
 * JSON replies into result models. A session starts with one of the init methods. It stores the
 * auth token, and the server's reply supplies the engine uid. Skip, jump, back, complete and
 * getPlaylist send those stored values, so they rely on an earlier init. historyCount tracks how
 * far playback has moved since the last init and sets how many played tracks getPlaylist asks for.
 * Every reply parser builds its tracks through the shared getTrackModel, and callers reach the
 * single instance through getInstance or initInstance.
 */
package hu.priviren.base.communication;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.AudioStreamModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.TrackModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one engine session as a static singleton; all request methods share token, engineUid and
 * historyCount, and none of them except setEngineUid is synchronized.
 */
public class MoodEngineBaseNew {

	/**
	 * Values sent as "BoxType" inside the image box objects; only initEngine lets a caller choose
	 * one, and every other request sends IMAGE_CROP.
	 */
	public static final int IMAGE_NORMAL = 0;
	public static final int IMAGE_CROP = 1;
	public static final int IMAGE_HEXA = 2;
	
	/**
	 * Used as both Height and Width in every box object; it is static and not final, so a change
	 * affects all later requests from any instance.
	 */
	public static int TRACK_IMAGE_SIZE = 512;
	
	private static MoodEngineBaseNew instance;

	/**
	 * Sent as "moodEngineUid" by every request except init; init replaces it with the uid from the
	 * server's reply.
	 */
	private String engineUid;
	
	/**
	 * Sent as the "authToken" header; only initEngine assigns it, so it stays null on an instance
	 * that has not run an init.
	 */
	private String token;
	
	/**
	 * Net count of forward moves since the last init, raised by skip, complete and jump, lowered
	 * by back and floored at zero there.
	 */
	private int historyCount;
	/**
	 * Upper bound for "PlayedListDisplayCount" in getPlaylist, whatever historyCount has reached.
	 */
	private final int histroyLimit = 2; 
	/**
	 * Sent as "TrackListDisplayCount" by init and getPlaylist.
	 */
	private final int trackLimit = 10;
	
	/**
	 * Engine type codes sent as "MoodEngineType"; the public init methods map one to one onto
	 * these four values.
	 */
	private final int SIMPLEMOOD = 0;
	private final int ARTISTMOOD = 1;
	private final int GENREMOOD = 2;
	private final int TRACKMOOD = 3;
	
	/**
	 * Drops any current instance, first clearing its uid through setEngineUid, then creates a
	 * fresh one with no token and no engineUid. Unlike getInstance, it does not load a uid from
	 * MoodEngineHelper.
	 */
	public static void initInstance(Context context) {
		release(context);
		instance = new MoodEngineBaseNew();
	}
	
	/**
	 * Passing null to setEngineUid also hands null to MoodEngineHelper.setEngineUid before the
	 * static reference is cleared.
	 */
	private static void release(Context context) {
		if (instance != null) {
			instance.setEngineUid(context, null);
			instance = null;
		}
	}
	
	/**
	 * Creates the instance lazily and loads its engineUid from MoodEngineHelper only at creation;
	 * an existing instance is returned unchanged, with whatever token and uid it already holds.
	 */
	public static MoodEngineBaseNew getInstance(Context context) {
		if (instance == null) {
			instance = new MoodEngineBaseNew();
			String engineUid = MoodEngineHelper.getEngineUid(context);
			instance.engineUid = engineUid;
			return instance;
		}
		return instance;
	}

	
	public String getEngineUid() {
		return engineUid;
	}

	/**
	 * Writes the uid to MoodEngineHelper first and then to the field. processInitResult assigns
	 * the field directly, so a uid received from init reaches MoodEngineHelper only if this method
	 * is called with it.
	 */
	public synchronized void setEngineUid(Context context, String engineUid) {
		MoodEngineHelper.setEngineUid(context,engineUid);
		this.engineUid = engineUid;
	}
	
	

	/**
	 * Read-only view of the forward-move count; it is changed only by the request methods below.
	 */
	public int getHistoryCount()
	{
		return historyCount;
	}
	
	/**
	 * Private so that instances come only from getInstance or initInstance.
	 */
	private MoodEngineBaseNew() {}


	/**
	 * Builds a new client for every request, each with its own single-connection manager, so no
	 * connection is reused between calls. The http scheme is registered on port 80 and https on
	 * port 443.
	 */
	private HttpClient getClient() {
		HttpParams params = new BasicHttpParams();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);
        HttpClient client = new DefaultHttpClient(cm, params);
		// Sets TCP_NODELAY on the client's own parameters, which turns off Nagle buffering so each
		// small JSON request goes out at once.
		HttpConnectionParams.setTcpNoDelay(client.getParams(),true);
        return client;
	}

	/**
	 * These four overloads let the caller choose the image BoxType for the first response.
	 */
	public MoodEngineResultModel initSimpleMood(String token, String uid, int imageType) {
		return initEngine(token, uid, SIMPLEMOOD, imageType);
	}
	
	public MoodEngineResultModel initArtistMood(String token, String uid, int imageType) {
		return initEngine(token, uid, ARTISTMOOD, imageType);
	}
	
	public MoodEngineResultModel initTrackMood(String token, String uid, int imageType) {
		return initEngine(token, uid, TRACKMOOD, imageType);
	}

	public MoodEngineResultModel initGenreMood(String token, String uid, int imageType) {
		return initEngine(token, uid, GENREMOOD, imageType);
	}

	/**
	 * These four overloads use IMAGE_CROP. For example, initArtistMood(t, u) sends MoodEngineType
	 * 1 and BoxType 1.
	 */
	public MoodEngineResultModel initSimpleMood(String token, String uid) {
		return initEngine(token, uid, SIMPLEMOOD, IMAGE_CROP);
	}
	
	public MoodEngineResultModel initArtistMood(String token, String uid) {
		return initEngine(token, uid, ARTISTMOOD, IMAGE_CROP);
	}
	
	public MoodEngineResultModel initTrackMood(String token, String uid) {
		return initEngine(token, uid, TRACKMOOD, IMAGE_CROP);
	}

	public MoodEngineResultModel initGenreMood(String token, String uid) {
		return initEngine(token, uid, GENREMOOD, IMAGE_CROP);
	}
	
	/**
	 * Starts a new engine session and returns the first track list, current track and audio
	 * stream. The token is stored before the request, so even a failed init replaces it.
	 * Exceptions are only printed, and the result is returned as filled so far.
	 */
	private MoodEngineResultModel initEngine(String token, String uid, int type, int imageType) {
		// Every later request reuses this token; nothing else in this class sets it.
		this.token = token;
		
		MoodEngineResultModel result = new MoodEngineResultModel();
		try {        	
			// No query parameters are passed, so every field travels in the JSON body.
			String url = AsyncHttpClient.getUrlWithQueryString(false,
	                CommunicationBase.getHttpsBackdoorAbsoluteUrl("player/initialize"), null);
	        HttpPost postRequest = new HttpPost(url);

	        postRequest.addHeader("authToken", token);
	        postRequest.addHeader("Content-Type", "application/json; charset=utf-8");
        
	        // With the defaults the body is {UID, Platform "android", MoodEngineType,
	        // CurrentTrackBoxSize, TrackListBoxSize, TrackListDisplayCount 10}, and each box is
	        // 512 by 512 with BoxType 1.
	        JSONObject postJSON = new JSONObject();
	        postJSON.put("UID", uid);
	        postJSON.put("Platform", "android");
	        postJSON.put("MoodEngineType", type);
	        
			// Two separate box objects with the same values, one for the current track and one for
			// the track list.
			JSONObject currentTrackBoxSizeJSON = new JSONObject();
	        currentTrackBoxSizeJSON.put("Height", TRACK_IMAGE_SIZE);
	        currentTrackBoxSizeJSON.put("Width", TRACK_IMAGE_SIZE);
	        currentTrackBoxSizeJSON.put("BoxType", imageType);
	        
	        JSONObject trackBoxSizeJSON = new JSONObject();
	        trackBoxSizeJSON.put("Height", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("Width", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("BoxType", imageType);
	        
	        postJSON.put("CurrentTrackBoxSize", currentTrackBoxSizeJSON);
	        postJSON.put("TrackListBoxSize", trackBoxSizeJSON);
	        postJSON.put("TrackListDisplayCount", trackLimit);
 		    	
	        // The charset is given explicitly, so non-ASCII values such as a uid are encoded as
	        // UTF-8 to match the Content-Type header.
	        StringEntity entity = new StringEntity(postJSON.toString(), "UTF-8");        	
	        postRequest.setEntity(entity);
	        
	        HttpClient client = getClient();
	        HttpResponse response = client.execute(postRequest);
	        
	        // Only 200 counts as success; any other status, including other 2xx codes, goes to the
	        // error branch.
	        if (response.getStatusLine().getStatusCode() == 200) {        
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        	StringBuilder content = new StringBuilder();
	            String line;
	            // readLine drops line breaks, so content is the body joined into one line; JSON
	            // parsing does not depend on them.
	            while (null != (line = bufferedReader.readLine())) {     
	            	content.append(line);
	            }
				bufferedReader.close();
	
				JSONObject jsonObject = new JSONObject(content.toString());

				// processInitResult fills result and sets success only as its last step, so a
				// JSONException part way through leaves success unset by this method.
				processInitResult(jsonObject, result);
				return result;
	        }
	        else {	
				// A failed init clears the history, because the old session's forward moves no
				// longer apply.
				historyCount = 0;
				result.setSuccess(false);
	        	result.setHttpStatusCode(response.getStatusLine().getStatusCode());
	        	result.setErrorMsg(response.getStatusLine().getReasonPhrase());
	        }        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return result;
	}


	/**
	 * Copies an init reply into result. "moodEngineUid" is required: getString throws if it is
	 * missing, and then nothing else is set.
	 */
	private void processInitResult(JSONObject resultJSON, MoodEngineResultModel result) throws JSONException {
		
		// The field is overwritten here before anything else is parsed, so later requests use the
		// new session even if parsing fails further on.
		engineUid = resultJSON.getString("moodEngineUid");
		
		// A null or empty "trackList" leaves the result's track list unset instead of setting an
		// empty list.
		if (!resultJSON.isNull("trackList") && resultJSON.getJSONArray("trackList").length() > 0)  {
			JSONArray array = resultJSON.getJSONArray("trackList");		
			ArrayList<TrackModel> trackList = new ArrayList<TrackModel>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject inner_json = array.getJSONObject(i);
				TrackModel trackInfo = getTrackModel(inner_json);
				trackList.add(trackInfo);
			}
			result.setTrackList(trackList);
		}

		// Inside "currentTrack", "trackDescription" and "audioStream" are each optional and are
		// set on their own.
		if (!resultJSON.isNull("currentTrack")) {
			
			JSONObject currentTrackObj = resultJSON.getJSONObject("currentTrack");
			if (!currentTrackObj.isNull("trackDescription")) {
				JSONObject jsonObj = currentTrackObj.getJSONObject("trackDescription");
				TrackModel trackModel = getTrackModel(jsonObj);
				result.setCurrentTrack(trackModel);
			}
			if (!currentTrackObj.isNull("audioStream")) {
				JSONObject jsonObj = currentTrackObj.getJSONObject("audioStream");
				AudioStreamModel audioStream = getAudioStreamModelFromJSON(jsonObj);
				result.setAudioStream(audioStream);
			}
			
			
		}
		
		// A new session starts with no played tracks, so getPlaylist will request zero of them
		// until the player moves forward.
		historyCount = 0;
		result.setSuccess(true);

	}

	/**
	 * Both "url" and "lengthInMillisec" are required; getInt throws JSONException if the length is
	 * missing or not a number. Storing it in an int limits it to about 24.8 days.
	 */
	private AudioStreamModel getAudioStreamModelFromJSON(JSONObject jsonObj) throws JSONException
	{
		AudioStreamModel audioStream = new AudioStreamModel();		
		audioStream.setStreamUrl(jsonObj.getString("url"));
		audioStream.setLengthInMilliSec(jsonObj.getInt("lengthInMillisec"));
		return audioStream;
	}
	
	/**
	 * Moves the engine to the next track for the stored session and returns the new current track
	 * and its stream. It needs a prior init for token and engineUid, and unlike init it sends no
	 * track-list box or count.
	 */
	public MoodEngineResultModel getEngineSkip() {

		MoodEngineResultModel result = new MoodEngineResultModel();
		try {
			String url = AsyncHttpClient.getUrlWithQueryString(false,
	                CommunicationBase.getHttpsBackdoorAbsoluteUrl("player/next"), null);
	        HttpPost postRequest = new HttpPost(url);

	        postRequest.addHeader("authToken", token);
	        postRequest.addHeader("Content-Type", "application/json; charset=utf-8");
        
	        JSONObject postJSON = new JSONObject();
	        postJSON.put("moodEngineUid", engineUid);
	        postJSON.put("Platform", "android");

	        JSONObject  trackBoxSizeJSON = new JSONObject();
	        trackBoxSizeJSON.put("Height", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("Width", TRACK_IMAGE_SIZE);
	        // Only initEngine passes the caller's imageType; every later request asks for the
	        // cropped box.
	        trackBoxSizeJSON.put("BoxType", IMAGE_CROP);

	        postJSON.put("CurrentTrackBoxSize", trackBoxSizeJSON);
			
	        StringEntity entity = new StringEntity(postJSON.toString(), "UTF-8");        	
	        postRequest.setEntity(entity);
	        
	        HttpClient client = getClient();;
	        HttpResponse response = client.execute(postRequest);
	        
	        if (response.getStatusLine().getStatusCode() == 200) {        
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        	StringBuilder content = new StringBuilder();
	            String line;
	            while (null != (line = bufferedReader.readLine())) {     
	            	content.append(line);
	            }
				bufferedReader.close();
				JSONObject resultJSON = new JSONObject(content.toString());
				
				// Skip, jump, back and complete replies carry "trackDescription" and "audioStream"
				// at the top level, while init and getPlaylist nest them under "currentTrack".
				if (!resultJSON.isNull("trackDescription")) {
					JSONObject jsonObj = resultJSON.getJSONObject("trackDescription");
					TrackModel trackModel = getTrackModel(jsonObj);
					result.setCurrentTrack(trackModel);
				}
				if (!resultJSON.isNull("audioStream")) {
					JSONObject jsonObj = resultJSON.getJSONObject("audioStream");
					AudioStreamModel audioStream = getAudioStreamModelFromJSON(jsonObj);
					result.setAudioStream(audioStream);
				}
				
				// Counted only after a 200 reply is parsed; a failed request or parse error leaves
				// historyCount unchanged.
				historyCount++;
				result.setSuccess(true);
	        }
	        else {
				// Unlike initEngine, a failed skip does not reset historyCount.
				result.setSuccess(false);
	        	result.setHttpStatusCode(response.getStatusLine().getStatusCode());
	        	result.setErrorMsg(response.getStatusLine().getReasonPhrase());
	        }        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}

	/**
	 * Jumps by position for the stored session, sent as "JumpPosition". The same value is added to
	 * historyCount, which is not clamped here.
	 */
	public MoodEngineResultModel getEngineJump(int position) {

		MoodEngineResultModel result = new MoodEngineResultModel();
		try {
			String url = AsyncHttpClient.getUrlWithQueryString(false,
	                CommunicationBase.getHttpsBackdoorAbsoluteUrl("player/jump"), null);
	        HttpPost postRequest = new HttpPost(url);

	        postRequest.addHeader("authToken", token);
	        postRequest.addHeader("Content-Type", "application/json; charset=utf-8");
        
	        JSONObject postJSON = new JSONObject();
	        postJSON.put("moodEngineUid", engineUid);
	        postJSON.put("Platform", "android");

	        JSONObject  trackBoxSizeJSON = new JSONObject();
	        trackBoxSizeJSON.put("Height", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("Width", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("BoxType", IMAGE_CROP);

	        postJSON.put("CurrentTrackBoxSize", trackBoxSizeJSON);
	        
	        postJSON.put("JumpPosition", position);
	
	        StringEntity entity = new StringEntity(postJSON.toString(), "UTF-8");        	
	        postRequest.setEntity(entity);
	        
	        HttpClient client = getClient();
	        HttpResponse response = client.execute(postRequest);
	        
	        if (response.getStatusLine().getStatusCode() == 200) {        
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        	StringBuilder content = new StringBuilder();
	            String line;
	            while (null != (line = bufferedReader.readLine())) {     
	            	content.append(line);
	            }
				bufferedReader.close();
				JSONObject resultJSON = new JSONObject(content.toString());
				
				if (!resultJSON.isNull("trackDescription")) {
					JSONObject jsonObj = resultJSON.getJSONObject("trackDescription");
					TrackModel trackModel = getTrackModel(jsonObj);
					result.setCurrentTrack(trackModel);
				}
				if (!resultJSON.isNull("audioStream")) {
					JSONObject jsonObj = resultJSON.getJSONObject("audioStream");
					AudioStreamModel audioStream = getAudioStreamModelFromJSON(jsonObj);
					result.setAudioStream(audioStream);
				}
				
				// For example, a count of 1 and jump(3) give 4, so getPlaylist then requests
				// min(4, 2) = 2 played tracks. A negative position lowers the count and can take
				// it below zero.
				historyCount += position;
				result.setSuccess(true);
	        }
	        else {
				result.setSuccess(false);
	        	result.setHttpStatusCode(response.getStatusLine().getStatusCode());
	        	result.setErrorMsg(response.getStatusLine().getReasonPhrase());
	        }        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}

	

	/**
	 * Fetches the upcoming list, the played list and the current track without moving playback, so
	 * historyCount is read but never changed here.
	 */
	public MoodEnginePlaylistModel getPlaylist() {

		MoodEnginePlaylistModel result = new MoodEnginePlaylistModel();
		try {
			String url = AsyncHttpClient.getUrlWithQueryString(false,
	                CommunicationBase.getHttpsBackdoorAbsoluteUrl("player/get"), null);
	        HttpPost postRequest = new HttpPost(url);

	        postRequest.addHeader("authToken", token);
	        postRequest.addHeader("Content-Type", "application/json; charset=utf-8");
        
	        JSONObject postJSON = new JSONObject();
	        postJSON.put("moodEngineUid", engineUid);
	        postJSON.put("Platform", "android");

	        JSONObject  trackBoxSizeJSON = new JSONObject();
	        trackBoxSizeJSON.put("Height", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("Width", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("BoxType", IMAGE_CROP);

	        postJSON.put("CurrentTrackBoxSize", trackBoxSizeJSON);
	        // JSONObject.put replaces an existing key, so the body carries "TrackListBoxSize"
	        // once; it and "CurrentTrackBoxSize" share one box object.
	        postJSON.put("TrackListBoxSize", trackBoxSizeJSON);
	        postJSON.put("TrackListBoxSize", trackBoxSizeJSON);

	        postJSON.put("TrackListDisplayCount", trackLimit);
	        // Sends min(historyCount, 2): a count of 0 asks for 0, 1 asks for 1, and 5 asks for 2.
	        postJSON.put("PlayedListDisplayCount", historyCount > histroyLimit ? histroyLimit : historyCount);
	
	        StringEntity entity = new StringEntity(postJSON.toString(), "UTF-8");        	
	        postRequest.setEntity(entity);
	        
	        HttpClient client = getClient();
	        HttpResponse response = client.execute(postRequest);
	        
	        if (response.getStatusLine().getStatusCode() == 200) {        
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        	StringBuilder content = new StringBuilder();
	            String line;
	            while (null != (line = bufferedReader.readLine())) {     
	            	content.append(line);
	            }
				bufferedReader.close();
				JSONObject resultJSON = new JSONObject(content.toString());
				// Empty or null arrays leave the matching list unset, so callers see no list
				// rather than an empty one.
				if (!resultJSON.isNull("trackList") && resultJSON.getJSONArray("trackList").length() > 0)  {
					JSONArray array = resultJSON.getJSONArray("trackList");		
					ArrayList<TrackModel> trackList = new ArrayList<TrackModel>(array.length());
					for (int i = 0; i < array.length(); i++) {
						TrackModel trackModel = getTrackModel(array.getJSONObject(i));
						trackList.add(trackModel);
					}
					result.setTrackList(trackList);
				}
				if (!resultJSON.isNull("playedTrackList") && resultJSON.getJSONArray("playedTrackList").length() > 0)  {
					JSONArray array = resultJSON.getJSONArray("playedTrackList");		
					ArrayList<TrackModel> playedTrackList = new ArrayList<TrackModel>(array.length());
					for (int i = 0; i < array.length(); i++) {
						TrackModel trackModel = getTrackModel(array.getJSONObject(i));
						playedTrackList.add(trackModel);
					}
					result.setPlayedTrackList(playedTrackList);
				}
				
				// Only the track description is read here; an "audioStream" in this reply is not
				// parsed.
				if (!resultJSON.isNull("currentTrack")) {
					
					JSONObject currentTrackObj = resultJSON.getJSONObject("currentTrack");
					if (!currentTrackObj.isNull("trackDescription")) {
						TrackModel trackModel = getTrackModel(currentTrackObj.getJSONObject("trackDescription"));
						result.setCurrentTrack(trackModel);
					}
				}
				
				result.setSuccess(true);
	        }
	        else {
				// On a non-200 status only success is set false; unlike the other requests, no
				// status code or reason phrase is recorded.
				result.setSuccess(false);
	        }        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}



	/**
	 * Steps the stored session back one track and returns that track and its stream.
	 */
	public MoodEngineResultModel getEngineBack() {

		MoodEngineResultModel result = new MoodEngineResultModel();
		try {
			
			String url = AsyncHttpClient.getUrlWithQueryString(false,
	                CommunicationBase.getHttpsBackdoorAbsoluteUrl("player/back"), null);
	        HttpPost postRequest = new HttpPost(url);

	        postRequest.addHeader("authToken", token);
	        postRequest.addHeader("Content-Type", "application/json; charset=utf-8");
        
	        JSONObject postJSON = new JSONObject();
	        postJSON.put("moodEngineUid", engineUid);
	        postJSON.put("Platform", "android");
	        
	        JSONObject  trackBoxSizeJSON = new JSONObject();
	        trackBoxSizeJSON.put("Height", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("Width", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("BoxType", IMAGE_CROP);

	        postJSON.put("CurrentTrackBoxSize", trackBoxSizeJSON);
        
	        StringEntity entity = new StringEntity(postJSON.toString(), "UTF-8");        	
	        postRequest.setEntity(entity);
	        
	        HttpClient client = getClient();
	        HttpResponse response = client.execute(postRequest);
	        
	        if (response.getStatusLine().getStatusCode() == 200) {        
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        	StringBuilder content = new StringBuilder();
	            String line;
	            while (null != (line = bufferedReader.readLine())) {     
	            	content.append(line);
	            }
				bufferedReader.close();
				JSONObject resultJSON = new JSONObject(content.toString());
				
				if (!resultJSON.isNull("trackDescription")) {
					JSONObject jsonObj = resultJSON.getJSONObject("trackDescription");
					TrackModel trackModel = getTrackModel(jsonObj);
					result.setCurrentTrack(trackModel);
				}
				if (!resultJSON.isNull("audioStream")) {
					JSONObject jsonObj = resultJSON.getJSONObject("audioStream");
					AudioStreamModel audioStream = getAudioStreamModelFromJSON(jsonObj);
					result.setAudioStream(audioStream);
				}
				
				// The count is floored at zero, so backing up right after an init, with a count of
				// 0, becomes -1 and then 0 again.
				historyCount--;
				if (historyCount < 0)
				{
					historyCount = 0;
				}
				
				result.setSuccess(true);
	        }
	        else {
				result.setSuccess(false);
	        	result.setHttpStatusCode(response.getStatusLine().getStatusCode());
	        	result.setErrorMsg(response.getStatusLine().getReasonPhrase());
	        }        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reports that the current track finished playing and returns the next track and its stream.
	 * On a 200 reply it counts as one forward move, the same as a skip.
	 */
	public MoodEngineResultModel getEngineTrackCompleted() {

		MoodEngineResultModel result = new MoodEngineResultModel();
		try {
			
			String url = AsyncHttpClient.getUrlWithQueryString(false,
	                CommunicationBase.getHttpsBackdoorAbsoluteUrl("player/complete"), null);
	        HttpPost postRequest = new HttpPost(url);

	        postRequest.addHeader("authToken", token);
	        postRequest.addHeader("Content-Type", "application/json; charset=utf-8");
        
	        JSONObject postJSON = new JSONObject();
	        postJSON.put("moodEngineUid", engineUid);
	        postJSON.put("Platform", "android");
	        
	        JSONObject  trackBoxSizeJSON = new JSONObject();
	        trackBoxSizeJSON.put("Height", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("Width", TRACK_IMAGE_SIZE);
	        trackBoxSizeJSON.put("BoxType", IMAGE_CROP);

	        postJSON.put("CurrentTrackBoxSize", trackBoxSizeJSON);
        
	        StringEntity entity = new StringEntity(postJSON.toString(), "UTF-8");        	
	        postRequest.setEntity(entity);
	        
	        HttpClient client = getClient();
	        HttpResponse response = client.execute(postRequest);
	        
	        if (response.getStatusLine().getStatusCode() == 200) {        
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        	StringBuilder content = new StringBuilder();
	            String line;
	            while (null != (line = bufferedReader.readLine())) {     
	            	content.append(line);
	            }
				bufferedReader.close();
				JSONObject resultJSON = new JSONObject(content.toString());
				
				if (!resultJSON.isNull("trackDescription")) {
					JSONObject jsonObj = resultJSON.getJSONObject("trackDescription");
					TrackModel trackModel = getTrackModel(jsonObj);
					result.setCurrentTrack(trackModel);
				}
				if (!resultJSON.isNull("audioStream")) {
					JSONObject jsonObj = resultJSON.getJSONObject("audioStream");
					AudioStreamModel audioStream = getAudioStreamModelFromJSON(jsonObj);
					result.setAudioStream(audioStream);
				}

				historyCount++;
				result.setSuccess(true);
	        }
	        else {
				result.setSuccess(false);
	        	result.setHttpStatusCode(response.getStatusLine().getStatusCode());
	        	result.setErrorMsg(response.getStatusLine().getReasonPhrase());
	        }        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	
	/**
	 * Builds a TrackModel from one track object; every reply parser here uses it. "uid", "name",
	 * "artists" and "genres" are required. getJSONArray throws JSONException if either array is
	 * missing or null, and that aborts the caller's whole parse.
	 */
	public static TrackModel getTrackModel(JSONObject json) throws JSONException {
		TrackModel trackInfo = new TrackModel(json.getString("uid"), json.getString("name"));

		// "pictureUrl" and "externalUID" are optional, and a JSON null counts as missing.
		if (!json.isNull("pictureUrl"))
			trackInfo.setPictureUrl(json.getString("pictureUrl"));
		if (!json.isNull("externalUID"))  	
			trackInfo.setExternalUID(json.getString("externalUID"));

		// Each artist, and each genre and album below, must have "uid", "name" and "externalUID",
		// or getString throws. A null externalUID does not throw, because org.json's getString
		// turns it into the text "null".
		if (json.getJSONArray("artists").length() > 0) {
			ArrayList<ArtistModel> artists = new ArrayList<ArtistModel>();				
			for (int j = 0; j < json.getJSONArray("artists").length(); j++) {
				JSONObject artistJSON = json.getJSONArray("artists").getJSONObject(j); 
		    	ArtistModel artist = new ArtistModel(artistJSON.getString("uid"), artistJSON.getString("name"));
		    	artist.setExternalUid(artistJSON.getString("externalUID"));
				artists.add(artist);
			}
			trackInfo.setArtists(artists);
		}
		// As with artists, an empty array leaves the genres unset on the track.
		if (json.getJSONArray("genres").length() > 0) {
			ArrayList<GenreModel> genres = new ArrayList<GenreModel>();				
			for (int j = 0; j < json.getJSONArray("genres").length(); j++) {
				JSONObject genreJSON = json.getJSONArray("genres").getJSONObject(j); 
		    	GenreModel genre = new GenreModel(genreJSON.getString("uid"), genreJSON.getString("name"));
		    	genre.setExternalUid(genreJSON.getString("externalUID"));
		    	genres.add(genre);			
			}
			trackInfo.setGenres(genres);
		}
		
		// Unlike artists and genres, "albums" may be missing or null.
		if (!json.isNull("albums") && json.getJSONArray("albums").length() > 0) {
			ArrayList<AlbumModel> albums = new ArrayList<AlbumModel>();
			for (int j = 0; j < json.getJSONArray("albums").length(); j++) {
				JSONObject albumJSON = json.getJSONArray("albums").getJSONObject(j);
		    	AlbumModel album = new AlbumModel(albumJSON.getString("uid"), albumJSON.getString("name"));
		    	album.setExternalUid(albumJSON.getString("externalUID"));
		    	albums.add(album);
			}
			trackInfo.setAlbums(albums);
		}
		
		// "opinion" is optional, but when present both "liked" and "banned" must be booleans or
		// boolean strings.
		if (!json.isNull("opinion")) {
			JSONObject opinionJson = json.getJSONObject("opinion");
			boolean liked = opinionJson.getBoolean("liked");
			boolean banned = opinionJson.getBoolean("banned");
			trackInfo.setLiked(liked);
			trackInfo.setBanned(banned);
		}
		
		return trackInfo;
	}
	
}
