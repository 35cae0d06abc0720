package hu.priviren.base.communication.listener;

/**
 * Interface definition for a callback to be invoked when the settings are saved successfully.
 */
public interface SaveMySettingsCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void saveMySettingsCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     */
    void saveMySettingsCallOnSuccess();
}
