package hu.priviren.base.communication.listener;

/**
 * Interface definition for a callback to be invoked when the signup receives result.
 */
public interface SignUpCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void signUpCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result operation result
     */
    void signUpCallOnSuccess(int result);
}
