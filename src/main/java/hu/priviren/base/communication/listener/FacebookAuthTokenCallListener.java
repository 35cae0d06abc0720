/*
 * Facebook auth token callback: the token string, or an error message.
 */
package hu.priviren.base.communication.listener;

public interface FacebookAuthTokenCallListener {
	void onFacebookAuthTokenSuccess(String token);
	void onFacebookAuthTokenFailure(String errorMessage);
}
