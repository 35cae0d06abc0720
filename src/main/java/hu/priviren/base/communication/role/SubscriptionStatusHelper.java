/*
 * Persists subscription status in a private SharedPreferences file. Dates are stored as epoch
 * milliseconds, the type as an int, and the pending flag as a boolean. setSubscriptionType and
 * getSubscriptionType use the same type key as the full-status methods, so a type written through
 * either path is seen by both.
 */
package hu.priviren.base.communication.role;

import android.content.Context;
import android.content.SharedPreferences;

import hu.priviren.base.communication.model.SubscriptionStatusModel;

import java.util.Date;

public class SubscriptionStatusHelper {
    private static final String SUBSCRIPTIONSTATUSDATA = "subscriptionstatusdata";
    private static final String SERVERTIME = "servertime";
    private static final String EXPIRETIME = "expiretime";
    private static final String SUBSCRIPTION_TYPE = "type";
    private static final String ISPENDING = "ispending";

    public static void setSubscriptionStatus(Context context, SubscriptionStatusModel value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SUBSCRIPTIONSTATUSDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        // A null value writes nothing, and the commit changes nothing. Null dates also skip their
        // keys, so earlier stored times remain and are returned by the next read.
        if (value != null) {
            if (value.getServerTime() != null)
                editor.putLong(SERVERTIME, value.getServerTime().getTime());

            if (value.getExpireTime() != null)
                editor.putLong(EXPIRETIME, value.getExpireTime().getTime());

            editor.putInt(SUBSCRIPTION_TYPE, value.getSubscriptionType());

            editor.putBoolean(ISPENDING, value.isPending());
        }

        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        editor.commit();
    }

    public static SubscriptionStatusModel getSubscriptionStatus(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SUBSCRIPTIONSTATUSDATA, Context.MODE_PRIVATE);
        SubscriptionStatusModel result = new SubscriptionStatusModel();

        // Keys that were never stored leave the model's defaults: null dates, type 0 and pending
        // false. getSubscriptionType, in contrast, returns -1 for a missing type.
        if (mySharedPreferences.contains(SERVERTIME)) {
            // The stored long is milliseconds since the epoch, which is what Date(long) expects.
            long ticks = mySharedPreferences.getLong(SERVERTIME, 0);
            result.setServerTime(new Date(ticks));
        }

        if (mySharedPreferences.contains(EXPIRETIME)) {
            long ticks = mySharedPreferences.getLong(EXPIRETIME, 0);
            result.setExpireTime(new Date(ticks));
        }

        if (mySharedPreferences.contains(SUBSCRIPTION_TYPE)) {
            int value = mySharedPreferences.getInt(SUBSCRIPTION_TYPE, -1);
            result.setSubscriptionType(value);
        }

        if (mySharedPreferences.contains(ISPENDING)) {
            boolean value = mySharedPreferences.getBoolean(ISPENDING, false);
            result.setPending(value);
        }

        return result;
    }

    public static void setSubscriptionType(Context context, int value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SUBSCRIPTIONSTATUSDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putInt(SUBSCRIPTION_TYPE, value);

        editor.commit();
    }

    public static int getSubscriptionType(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(SUBSCRIPTIONSTATUSDATA, Context.MODE_PRIVATE);
        // Returns -1 when no type has been stored.
        return mySharedPreferences.getInt(SUBSCRIPTION_TYPE, -1);
    }
}
