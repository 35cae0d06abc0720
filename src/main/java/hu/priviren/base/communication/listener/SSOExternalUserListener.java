package hu.priviren.base.communication.listener;

/**
 * Interface definition for a callback to be invoked when the SSO user is retrieved.
 */
public interface SSOExternalUserListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void SSOExternalUserListeneOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the retrieved SSO user
     */
    void SSOExternalUserListeneOnSuccess(String result);
}
