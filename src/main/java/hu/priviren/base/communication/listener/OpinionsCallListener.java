package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.OpinionModel;
import hu.priviren.base.communication.withtoken.OpinionType;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when the opinion list is retrieved.
 */
public interface OpinionsCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void opinionsCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result opinion list
     * @param type   type of the opinion list
     */
    void opinionsCallOnSuccess(ArrayList<OpinionModel> result, OpinionType type);
}
