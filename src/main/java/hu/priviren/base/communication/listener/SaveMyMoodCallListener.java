package hu.priviren.base.communication.listener;

/**
 * Interface definition for a callback to be invoked when the mood is saved successfully.
 */
public interface SaveMyMoodCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void saveMyMoodCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result mood id
     */
    void saveMyMoodCallOnSuccess(String result);
}
