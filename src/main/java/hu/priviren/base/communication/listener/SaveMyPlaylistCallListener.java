package hu.priviren.base.communication.listener;

/**
 * Interface definition for a callback to be invoked when the playlist is saved successfully.
 */
public interface SaveMyPlaylistCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void saveMyPlaylistCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result playlist id
     */
    void saveMyPlaylistCallOnSuccess(String result);
}
