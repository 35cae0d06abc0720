package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.ProfileModel;

/**
 * Interface definition for a callback to be invoked when the user profile is retrieved.
 */
public interface ProfileCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void profileCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result user profile
     */
    void profileCallOnSuccess(ProfileModel result);
}
