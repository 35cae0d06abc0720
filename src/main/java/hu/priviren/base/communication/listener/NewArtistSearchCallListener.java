package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.SearchResultModel;

/**
 * Interface definition for a callback to be invoked when the new artist search result is retrieved.
 */
public interface NewArtistSearchCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void artistSearchCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result search result
     */
    void artistSearchCallOnSuccess(SearchResultModel result);
}
