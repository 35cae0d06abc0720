/*
 * Holds the server time, expiry time, pending flag and numeric type of a subscription.
 * SubscriptionStatusHelper stores and reloads these fields.
 */
package hu.priviren.base.communication.model;

import java.util.Date;

public class SubscriptionStatusModel {
    private Date serverTime;
    private Date expireTime;
    private boolean isPending;
    private int subscriptionType;

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean isPending) {
        this.isPending = isPending;
    }

    public boolean isValidSubscription(Date currentTime) {
        // True only when all three dates are non-null, currentTime is at or after serverTime, and
        // expireTime is at or after serverTime. For example, with serverTime 100, expireTime 200
        // and currentTime 150 it returns true; with currentTime 50 it returns false. currentTime
        // is never compared with expireTime.
        return currentTime != null && serverTime != null && currentTime.getTime() >= serverTime.getTime() && expireTime != null && expireTime.getTime() >= serverTime.getTime();
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}
