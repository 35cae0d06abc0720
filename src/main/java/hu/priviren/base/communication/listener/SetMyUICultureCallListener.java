package hu.priviren.base.communication.listener;

/**
 * Interface definition for a callback to be invoked when the culture set up is save is done.
 */
public interface SetMyUICultureCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void setMyUICultureCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result operation result
     */
    void setMyUICultureCallOnSuccess(String result);
}
