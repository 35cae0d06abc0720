/*
 * Runs track searches against the SearchByTrack/ endpoint and delivers parsed results to a
 * NewTrackSearchCallListener. It reuses the URL building, parameter handling and call() of
 * NewBaseSearchCall, adding variants that also send isArtist and isAlbum. The response handler
 * parses a JSON object reply with getSearchResult and reports success or a parse failure to the
 * listener directly. Transport failures go through handleError. Each handler callback produces at
 * most one listener call, and none when the listener is null.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.NewTrackSearchCallListener;
import hu.priviren.base.communication.model.SearchResultModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTrackSearchCall extends NewBaseSearchCall{
		
	/**
	 * Extra query flags, sent as "true" by each variant below.
	 */
	private final String ISARTIST = "isArtist";
	private final String ISALBUM = "isAlbum";
	
	private NewTrackSearchCallListener listener;
	
	/**
	 * listener is assigned only after super returns, so it is still null while the base
	 * constructor runs initUrlPostfix.
	 */
	public NewTrackSearchCall(Context acontext,
			CommunicationBase acommunicationBase,
			NewTrackSearchCallListener listener) {
		super(acontext, acommunicationBase);
		this.listener = listener;
	}
	
	@Override
	protected void initUrlPostfix() {
		// The trailing slash lets the encoded query be appended directly after the postfix.
		URL_POSTFIX = "SearchByTrack/";
	}

	
	/**
	 * Like the base search, plus isArtist and isAlbum; parameters are cleared first so nothing
	 * from an earlier request on this instance is sent.
	 */
	public void searchWithArtistAndAlbum(String query, int startIndex, int pageSize) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(URL_POSTFIX)
					+ CommunicationBase.encode(query);

			requestParams.clear();
			requestParams.put(ISARTIST, "true");
			requestParams.put(ISALBUM, "true");
			requestParams.put(STARTINDEX, Integer.toString(startIndex));
			requestParams.put(PAGESIZE, Integer.toString(pageSize));
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds imageSize to the artist-and-album request.
	 */
	public void searchWithImageArtistAndAlbum(String query, int startIndex, int pageSize,
			int imageSize) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(URL_POSTFIX)
					+ CommunicationBase.encode(query);

			requestParams.clear();
			requestParams.put(ISARTIST, "true");
			requestParams.put(ISALBUM, "true");
			requestParams.put(STARTINDEX, Integer.toString(startIndex));
			requestParams.put(PAGESIZE, Integer.toString(pageSize));
			requestParams.put(IMAGESIZE, Integer.toString(imageSize));
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds isHead so the parsed result can carry a SearchHeadModel.
	 */
	public void searchWithHeadArtistAndAlbum(String query, int startIndex, int pageSize) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(URL_POSTFIX)
					+ CommunicationBase.encode(query);

			requestParams.clear();
			requestParams.put(ISARTIST, "true");
			requestParams.put(ISALBUM, "true");
			requestParams.put(ISHEAD, "true");
			requestParams.put(STARTINDEX, Integer.toString(startIndex));
			requestParams.put(PAGESIZE, Integer.toString(pageSize));

			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends every flag at once: isArtist, isAlbum, isHead, paging and imageSize.
	 */
	public void searchWithHeadAndImageArtistAndAlbum(String query, int startIndex,
			int pageSize, int imageSize) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(URL_POSTFIX)
					+ CommunicationBase.encode(query);

			requestParams.clear();
			requestParams.put(ISARTIST, "true");
			requestParams.put(ISALBUM, "true");
			requestParams.put(ISHEAD, "true");
			requestParams.put(STARTINDEX, Integer.toString(startIndex));
			requestParams.put(PAGESIZE, Integer.toString(pageSize));
			requestParams.put(IMAGESIZE, Integer.toString(imageSize));

			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cretateHanlder() {
		// Only the JSONObject success overload is overridden, so getSearchResult receives an
		// object reply here.
		responseHandler = new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {
					// A JSONException from a missing Result array or a malformed item reaches the
					// catch below and becomes a failure callback carrying the exception message,
					// so the listener never gets a partial result.
					SearchResultModel result = getSearchResult(response);
					if(listener != null){
						listener.trackSearchCallOnSuccess(result);
					}
				} catch (JSONException ex) {
					if(listener != null){
						listener.trackSearchCallOnFailure(ex.getMessage());
					}
				}				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// All three failure overloads end in handleError, so the listener sees the same
				// failure callback whether the error body was text, an array or an object.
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
		if(listener != null){
			listener.trackSearchCallOnFailure(e == null? null : e.getMessage());
		}
	}

}
