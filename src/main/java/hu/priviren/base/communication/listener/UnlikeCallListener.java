package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.withtoken.OpinionType;

/**
 * Interface definition for a callback to be invoked when the unlike request is done.
 */
public interface UnlikeCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void unLikeCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the operation result
     * @param type   the type of the opinion is unlike
     */
    void unLikeCallOnSuccess(boolean result, OpinionType type);
}
