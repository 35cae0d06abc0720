/*
 * Base for asynchronous calls whose URL is the given relative path resolved under the HTTPS
 * Backdoor prefix.
 */
package hu.priviren.base.communication;

import android.content.Context;

public abstract class AsyncBackdoorCall extends AsyncBaseCall {

	public AsyncBackdoorCall(Context context, CommunicationBase communicationBase, String url){
		super(context, communicationBase);
		this.url = CommunicationBase.getHttpsBackdoorAbsoluteUrl(url);
		cretateHanlder();		
	}
}
