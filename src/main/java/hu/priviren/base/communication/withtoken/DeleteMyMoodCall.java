/*
 * Deletes the mood with the given UID through an authenticated GET on the DeleteMyMood path, then
 * passes the raw reply text or a failure message to the listener.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.DeleteMyMoodCallListener;

import java.lang.ref.WeakReference;

public class DeleteMyMoodCall extends AsyncRestAPICall {
	
	private DeleteMyMoodCallListener listener;

	
	public DeleteMyMoodCall(Context context,
			CommunicationBase communicationBase,
			DeleteMyMoodCallListener listener, String moodUID) {
		super(context, communicationBase, "DeleteMyMood/" + moodUID);
		this.listener = listener;
	}

	@Override
	public void call() {
		// Without a CommunicationBase no request is made and neither callback fires.
		if(communicationBase != null)
		{
			RequestHandle temp;
			temp = communicationBase.executeGETWithToken(this);
			requestHandle = new WeakReference<RequestHandle>(temp);
		}
		
	}

	@Override
	public void cretateHanlder() {
		responseHandler = new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				if (listener != null)
				{
					// The body is forwarded unparsed and the status code goes unchecked, so the
					// listener must interpret the text itself.
					listener.deleteMyMoodCallOnSuccess(content);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Only the throwable is reported; any error text from the server is dropped.
				handleError(throwable);
			}
		};
	}

	@Override
	protected void handleError(Throwable e) {
		if (listener != null)
		{
			listener.deleteMyMoodCallOnFailure(e == null ? null : e.getMessage());
		}
	}

}
