/*
 * Searches artists by name prefix with an authenticated GET and hands the listener a list of
 * NamedEntityModel built from the JSON array reply. search builds the URL from the
 * SearchForGlobalArtist path and the encoded prefix, adds start and count as request parameters
 * and fires call at once. cretateHanlder supplies the handler that parses the reply or routes
 * failures to handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.ArtistSearchCallListener;
import hu.priviren.base.communication.model.NamedEntityModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistSearchCall extends AsyncRestAPICall {
	
	private ArtistSearchCallListener listener;
	
	public ArtistSearchCall(Context context,
			CommunicationBase communicationBase,
			ArtistSearchCallListener listener) {
		super(context, communicationBase);
		this.listener = listener;
	}
	
	/**
	 * start and count page through results; for example start 20 and count 10 are sent as the
	 * strings "20" and "10". Any exception while building the URL is only printed, and no request
	 * goes out.
	 */
	public void search(String prefix, int start, int count) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl("SearchForGlobalArtist/") + CommunicationBase.encode(prefix);
			requestParams.put("start", Integer.toString(start));
			requestParams.put("count", Integer.toString(count));
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void call() {
		// If there is no CommunicationBase nothing is sent and the listener is not called.
		if(communicationBase != null)
		{
			RequestHandle temp;
			temp = communicationBase.executeGETWithToken(this);
			requestHandle = new WeakReference<RequestHandle>(temp);
		}
		
	}

	@Override
	public void cretateHanlder() {
		responseHandler = new JsonHttpResponseHandler() {
			
			// Only a top-level JSON array reply reaches this override.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				try
				{
					ArrayList<NamedEntityModel> result = new ArrayList<NamedEntityModel>();
					int j = 0;
					// Null entries in the reply are skipped, so the result may be shorter than the
					// array. Each kept entry must have UID, Name and ExternalUID, or the catch
					// below reports a failure instead of a list.
					while (j < response.length())
					{
						if (!response.isNull(j))
						{
							NamedEntityModel ne = new NamedEntityModel(response.getJSONObject(j).getString("UID"), response.getJSONObject(j).getString("Name") );
							ne.setExternalUID(( response.getJSONObject(j).getString("ExternalUID") ));
							result.add(ne);
						}
						j++;
					}
					if (listener != null)
						listener.artistSearchCallOnSuccess(result);
				}
				catch (Exception e)
				{
                    if (listener != null)
                        listener.artistSearchCallOnFailure(e.getMessage());
				}
			}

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
			listener.artistSearchCallOnFailure(e == null ? null : e.getMessage());
		}
	}

}
