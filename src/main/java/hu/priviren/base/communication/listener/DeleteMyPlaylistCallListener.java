/*
 * Playlist deletion callback; both success and failure carry a String.
 */
package hu.priviren.base.communication.listener;

public interface DeleteMyPlaylistCallListener {
	void deleteMyPlaylistCallOnSuccess(String result);
	void deleteMyPlaylistCallOnFailure(String result);
}
