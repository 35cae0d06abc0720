/*
 * Fetches a track's stream URL and length synchronously, blocking the calling thread until the
 * HTTP GET finishes, and returns them in an AudioStreamModel. The platform and token are appended
 * as query parameters to the URL built from the AudioStream path and track UID. Every outcome
 * yields a model: a missing CommunicationBase gives an empty one, and HTTP, protocol, I/O or JSON
 * problems are recorded through setError rather than thrown.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.util.EntityUtils;

import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.RestAPICall;
import hu.priviren.base.communication.model.AudioStreamModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioStreamItemCall extends RestAPICall {
	
	public AudioStreamItemCall(Context context,
			CommunicationBase communicationBase, String trackUID) {
		super(context, communicationBase, "AudioStream/" + trackUID);
	}
	


	/**
	 * Never returns null; callers tell success from failure by the error set on the model.
	 */
	public AudioStreamModel call() {
		AudioStreamModel result;
		if (communicationBase == null)
		{
			result = new AudioStreamModel();
		}
		else
		{
			RequestParams rp = new RequestParams();
			rp.put(CommunicationBase.PLATFORM, CommunicationBase.ANDROID);
			rp.put(CommunicationBase.TOKEN, communicationBase.getToken());

			result = new AudioStreamModel();
			try 
			{
				 // The false argument leaves the URL itself unencoded; only the platform and token
				 // query string is added.
				 url = AsyncHttpClient.getUrlWithQueryString(false, url, rp);
				 HttpGet getRequest = new HttpGet(url);
				 HttpResponse response = communicationBase.getHttpClient().execute(getRequest);
				 // Any status other than 200 counts as an error; a 404, for example, sets "Http
				 // status error :404".
				 if (response.getStatusLine().getStatusCode() == 200)
				 {
					BufferedReader bufferedReader = new BufferedReader(
							           new InputStreamReader(response.getEntity().getContent()));
	 
			        StringBuilder stringBuilder = new StringBuilder();
					    
					 String stringReadLine = null;
					 
					 // Lines are joined without separators, which is harmless for the JSON body
					 // parsed next.
					 while ((stringReadLine = bufferedReader.readLine()) != null) {
						stringBuilder.append(stringReadLine);
					}
						    
					bufferedReader.close();
					JSONObject json = new JSONObject(stringBuilder.toString());
					// Url and LengthInMillisec are both required; a missing one raises
					// JSONException and leaves the earlier model with only an error.
					result =  new AudioStreamModel(json.getString("Url"), json.getInt("LengthInMillisec"));
				 }
				 else
				 {
					 // The unread body is consumed, so the connection goes back to the pool.
					 EntityUtils.consume(response.getEntity());
					 result.setError("Http status error :" + Integer.toString(response.getStatusLine().getStatusCode()));
				 }
				}
			catch(ClientProtocolException e)
			{
				result.setError("ClientProtocolException :" + e.getMessage());
			}
			catch(IOException e)
			{
				result.setError("IOException :" + e.getMessage());
			} catch (JSONException e) {
				result.setError("JSONException :" + e.getMessage());
			}
					
		}
		return result;
	}
}
