package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.PlaylistModel;

/**
 * Interface definition for a callback to be invoked when the playlist is retrieved.
 */
public interface MyPlaylistCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void myPlaylistCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result playlist
     */
    void myPlaylistCallOnSuccess(PlaylistModel result);
}
