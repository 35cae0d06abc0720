package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.NamedEntityModel;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when the track list is retrieved.
 */
public interface TrackSearchCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void trackSearchCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the track list
     */
    void trackSearchCallOnSuccess(ArrayList<NamedEntityModel> result);
}
