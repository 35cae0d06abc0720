package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.MoodItemModel;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when the favorite mood list is retrieved.
 */
public interface MyFavoriteMoodsCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void myFavoriteMoodsCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the favorite mood list
     */
    void myFavoriteMoodsCallOnSuccess(ArrayList<MoodItemModel> result);
}
