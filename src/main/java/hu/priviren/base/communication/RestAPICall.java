/*
 * Base for REST calls that turns a relative urlPart into an absolute HTTPS REST URL stored in the
 * inherited url field.
 */
package hu.priviren.base.communication;

import android.content.Context;

public abstract class RestAPICall extends BaseCall {

	public RestAPICall(Context context, CommunicationBase communication, String urlPart) {
		super(context, communication);
		this.url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(urlPart);
	}
}
