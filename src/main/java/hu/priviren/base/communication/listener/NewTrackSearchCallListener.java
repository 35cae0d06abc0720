package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.SearchResultModel;

/**
 * Interface definition for a callback to be invoked when the new track search result is retrieved.
 */
public interface NewTrackSearchCallListener {

    /**
     * Called when the result calls are unsuccessful
     *
     * @param reason the reason for failure
     */
    void trackSearchCallOnFailure(String reason);

    /**
     * Called when the result calls are succesful
     *
     * @param result search result
     */
    void trackSearchCallOnSuccess(SearchResultModel result);
}
