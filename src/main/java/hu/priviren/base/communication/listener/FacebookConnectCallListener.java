/*
 * Facebook connect callback: a boolean result, or an error message.
 */
package hu.priviren.base.communication.listener;

public interface FacebookConnectCallListener {
	void facebookConnectCallOnSuccess(boolean result);

	void facebookConnectCallOnFailure(String errorMessage);
}
