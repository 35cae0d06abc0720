/*
 * Non-async base call whose url is the relative path resolved under the HTTPS Backdoor prefix.
 */
package hu.priviren.base.communication;

import android.content.Context;

public abstract class BackdoorCall extends BaseCall {

	public BackdoorCall(Context context, CommunicationBase communicationBase, String url) {
		super(context, communicationBase);
		this.url = CommunicationBase.getHttpsBackdoorAbsoluteUrl(url);
	}
}
