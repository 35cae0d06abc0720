/*
 * Holds the state every call shares: target url, context, the CommunicationBase that sends it, and
 * query parameters, which start empty.
 */
package hu.priviren.base.communication;

import android.content.Context;

import java.util.HashMap;

public abstract class BaseCall {

	protected String								url;
	protected Context								context;
	protected CommunicationBase						communicationBase;
	protected HashMap<String, String>				requestParams;

	public BaseCall(Context context, CommunicationBase communicationBase){
		this.context = context;
		this.communicationBase = communicationBase;
		this.requestParams = new HashMap<String, String>(); 
	}
}
