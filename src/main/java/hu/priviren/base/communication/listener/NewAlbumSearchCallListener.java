package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.SearchResultModel;

/**
 * Interface definition for a callback to be invoked when the new album search result is retrieved.
 */
public interface NewAlbumSearchCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void albumSearchCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result search result
     */
    void albumSearchCallOnSuccess(SearchResultModel result);
}
