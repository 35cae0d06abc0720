/*
 * Sends an authenticated GET that bans an artist, album, genre, track or mood by UID and reports
 * the outcome to a listener together with the banned kind. The constructor is private, so
 * getInstance is the only way to create one. It picks the path for the OpinionType, appends the
 * UID, and sets type and listener before the caller runs call.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.BanCallListener;

import java.lang.ref.WeakReference;

public class BanCall extends AsyncRestAPICall {
	
	private BanCallListener listener;
	/**
	 * Returned with the success callback so one listener can tell which kind of ban finished.
	 */
	private OpinionType type;
	
	public void setType(OpinionType type) {
		this.type = type;
	}

	
	public void setListener(BanCallListener listener) {
		this.listener = listener;
	}

	public static BanCall getInstance (Context context,
			CommunicationBase communicationBase, String uid, OpinionType type, BanCallListener listener) {
		String action = "";
		// For example ARTIST_OPINION with UID "42" yields the action "BanArtist/42".
		switch (type) 
		{
			case ARTIST_OPINION:
			{
				action ="BanArtist/";
				break;
			}
			case ALBUM_OPINION:
			{
				action ="BanAlbum/";
				break;
			}
			case GENRE_OPINION:
			{
				action ="BanGenre/";
				break;
			}
			case TRACK_OPINION:
			{
				action ="BanTrack/";
				break;
			}
			case MOOD_OPINION:
			{
				action ="BanMood/";
				break;
			}
		}
		BanCall call = new BanCall(context, communicationBase, action + uid);
		call.setType(type);
		call.setListener(listener);
		return call;
	}
	
		
	
	private BanCall(Context context,
			CommunicationBase communicationBase, String action) {
		super(context, communicationBase, action);
	}
	
	@Override
	public void call() {
		if(communicationBase != null)
		{
			RequestHandle temp;
			temp = communicationBase.executeGETWithToken(this);
			requestHandle = new WeakReference<RequestHandle>(temp);
		}
	}

	@Override
	public void cretateHanlder() {
		responseHandler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				handleError(throwable);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The library delivers any 2xx status here, but only 200 counts as success; a 204
				// reaches the listener as the failure "Error 204".
				if (statusCode == 200)
				{
					if (listener != null)
						listener.banCallOnSuccess(true, type);
				}
				else
				{
					if (listener != null)
						listener.banCallOnFailure("Error " + Integer.toString(statusCode) );
				}
			}
		};

	}

	@Override
	protected void handleError(Throwable e) {
		if (listener != null)
		{
			listener.banCallOnFailure(e == null ? null : e.getMessage());
		}
	}

}
