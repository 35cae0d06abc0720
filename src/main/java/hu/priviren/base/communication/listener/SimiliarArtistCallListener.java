package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.ArtistModel;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when the similiar artist list is retrieved.
 */
public interface SimiliarArtistCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void similiarArtistCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the similiar artist list
     */
    void similiarArtistCallOnSuccess(ArrayList<ArtistModel> result);
}
