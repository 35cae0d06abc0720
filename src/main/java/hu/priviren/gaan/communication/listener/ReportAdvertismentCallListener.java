/*
 * Callbacks telling whether an advertisement report request succeeded, or failed with a possibly
 * null message.
 */
package hu.priviren.gaan.communication.listener;

public interface ReportAdvertismentCallListener
{
    void reportAdvertisementCallOnSuccess();

    void reportAdvertisementCallOnFailure(String message);
}
