/*
 * Facebook SSO sign-up callback: an int return value, or an error message.
 */
package hu.priviren.base.communication.listener;

public interface FacebookSSOSignUpCallListener {
	void onFacebookSSOSignUpCallSuccess(int returnValue);
	void onFacebookSSOSignUpCallFailure(String errorMessage);
}
