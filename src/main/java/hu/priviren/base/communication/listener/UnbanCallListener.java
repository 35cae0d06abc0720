package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.withtoken.OpinionType;

/**
 * Interface definition for a callback to be invoked when the unban request is done.
 */
public interface UnbanCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void unBanCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the operation result
     * @param type   the type of the opinion is unban
     */
    void unBanCallOnSuccess(boolean result, OpinionType type);
}
