package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.TrackModel;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when the favorite track list is retrieved.
 */
public interface MyFavoriteTracksCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void myFavoriteTracksCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the favorite track list
     */
    void myFavoriteTracksCallOnSuccess(ArrayList<TrackModel> result);
}
