/*
 * Auth token callback: a hasModel flag on success, or an error message.
 */
package hu.priviren.base.communication.listener;

public interface AuthTokenCallListener {
	void onAuthTokenSuccess(boolean hasModel);
	void onAuthTokenFailure(String errorMessage);
}
