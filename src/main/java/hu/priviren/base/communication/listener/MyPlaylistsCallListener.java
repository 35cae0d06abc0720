package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.PlaylistModel;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when the playlist list is retrieved.
 */
public interface MyPlaylistsCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void myPlaylistsCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the playlist list
     */
    void myPlaylistsCallOnSuccess(ArrayList<PlaylistModel> result);
}
