/*
 * Facebook disconnect callback: a boolean result, or an error message.
 */
package hu.priviren.base.communication.listener;

public interface FacebookDisconnectCallListener {
	void facebookDisconnectCallOnSuccess(boolean result);

	void facebookDisconnectCallOnFailure(String errorMessage);
}
