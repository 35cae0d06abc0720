/*
 * Callbacks for GetAdvertisementCall: a parsed AdModel on success, or a possibly null message on
 * failure.
 */
package hu.priviren.gaan.communication.listener;

import hu.priviren.gaan.model.AdModel;

public interface GetAdvertisementCallListener
{
    void advertisementCallOnSuccess(AdModel result);

    void advertisementCallOnFailure(String message);
}
