/*
 * Base for asynchronous REST calls. The constructor that takes a URL resolves it under the HTTPS
 * RestAPI JSON prefix, and the other leaves url for the subclass to set.
 */
package hu.priviren.base.communication;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class AsyncRestAPICall extends AsyncBaseCall {

	/**
	 * Hides the AsyncBaseCall field of the same name, and the getter below overrides the parent's.
	 * As a result, CommunicationBase sends with this field.
	 */
	protected AsyncHttpResponseHandler responseHandler;

	/**
	 * @return the responseHandler
	 */
	public AsyncHttpResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public AsyncRestAPICall(Context context, CommunicationBase communicationBase, String url){
		super(context, communicationBase);
		this.url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(url);
		cretateHanlder();		
	}
	public AsyncRestAPICall(Context context, CommunicationBase communicationBase){
		super(context, communicationBase);
		cretateHanlder();		
	}
	public abstract void cretateHanlder();
	public abstract void call();

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}


	/**
	 * Cancels every request the shared client holds for this context, not only this call's.
	 */
	public void cancelRequests() {
		if(communicationBase != null)
			communicationBase.cancelRequests(context);
	}
}
