/*
 * Subscription status callback: a SubscriptionStatusModel on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.SubscriptionStatusModel;

public interface GetSubscriptionStatusCallListener {
    void SubscriptionStatusSuccess(SubscriptionStatusModel result);
    void SubscriptionStatusError(String ErrorMessage);
}
