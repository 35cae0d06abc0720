package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.ArtistModel;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked when the favorite artist list is retrieved.
 */
public interface MyFavoriteArtistsCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void myFavoriteArtistsCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result the favorite artist list
     */
    void myFavoriteArtistsCallOnSuccess(ArrayList<ArtistModel> result);
}
