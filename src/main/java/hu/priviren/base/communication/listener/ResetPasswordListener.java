package hu.priviren.base.communication.listener;

/**
 * Interface definition for a callback to be invoked when the reset password receives result.
 */
public interface ResetPasswordListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void resetPasswordCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result operation result
     */
    void resetPasswordOnSuccess(int result);
}
