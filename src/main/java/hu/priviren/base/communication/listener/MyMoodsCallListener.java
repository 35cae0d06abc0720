package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.MoodItemModel;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when the user mood list is retrieved.
 */
public interface MyMoodsCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void getMyMoodsCallonFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the user mood list
     */
    void getMyMoodsCallonSuccess(ArrayList<MoodItemModel> result);
}
