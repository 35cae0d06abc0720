/*
 * Mood deletion callback; both success and failure carry a String.
 */
package hu.priviren.base.communication.listener;

public interface DeleteMyMoodCallListener {
	void deleteMyMoodCallOnSuccess(String result);
	void deleteMyMoodCallOnFailure(String result);
}
