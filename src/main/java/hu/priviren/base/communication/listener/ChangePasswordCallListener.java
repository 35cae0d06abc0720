/*
 * Password change callback: an int result, or an error message.
 */
package hu.priviren.base.communication.listener;

public interface ChangePasswordCallListener {
	void changePasswordCallOnSuccess(int result);

	void changePasswordCallOnFailure(String errorMessage);
}
