/*
 * Changes a password through an authenticated POST whose JSON body holds the current and new
 * password. It then reports the server's numeric result code, or a failure message, to the
 * listener.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.ChangePasswordCallListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordCall extends AsyncRestAPICall {
	
	private ChangePasswordCallListener listener;
	private JSONObject jsonObj;

	public ChangePasswordCall(Context context,
			CommunicationBase communicationBase, String oldPassword, String newPassword, ChangePasswordCallListener listener ) {
		super(context, communicationBase, "ChangePassword");
		this.listener = listener;
		// Built once here, so call can be repeated with the same body.
		jsonObj = new JSONObject();
		try {
			jsonObj.put("CurrentPassword", oldPassword);
			jsonObj.put("NewPassword", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void call() {
		if(communicationBase != null && jsonObj != null)
		{
			RequestHandle temp;
			try {
				temp = communicationBase.executePOSTWithToken(this, jsonObj);
				requestHandle = new WeakReference<RequestHandle>(temp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void cretateHanlder() {
		responseHandler = new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final String content) {
				// The status code is not checked, and without a listener the reply is not parsed
				// at all.
				if (listener != null)
				{
					// The reply is expected to be a quoted number. After RemoveOuterQuote it must
					// parse with Integer.valueOf, whose NumberFormatException is not caught in
					// this handler.
					String code = CommunicationBase.RemoveOuterQuote(content);
					listener.changePasswordCallOnSuccess(Integer.valueOf(code));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The response text is ignored; only the throwable's message reaches the listener.
				handleError(throwable);
			}
		};
	}

	@Override
	protected void handleError(Throwable e) {
		if (listener != null)
		{
			listener.changePasswordCallOnFailure(e == null ? null : e.getMessage());
		}
	}

}
