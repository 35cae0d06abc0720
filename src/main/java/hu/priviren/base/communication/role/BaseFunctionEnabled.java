/*
 * Decides whether a numbered function is available for the current subscription type by looking up
 * a boolean matrix that each subclass builds. The type can be set in memory only, set and
 * persisted through init, or reloaded from storage through restore.
 */
package hu.priviren.base.communication.role;

import android.content.Context;

public abstract class BaseFunctionEnabled implements IFunctionEnabled {

    protected int subscriptionType;

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    protected void init(Context context, int subscriptionType) {
        this.subscriptionType = subscriptionType;
        SubscriptionStatusHelper.setSubscriptionType(context, this.subscriptionType);
    }

    protected void restore(Context context) {
        this.subscriptionType = SubscriptionStatusHelper.getSubscriptionType(context);
    }

    protected boolean authorizedMatrix[][];


    /**
     * The abstract createAuthorizedMatrix runs inside this constructor, before the subclass's own
     * field initializers and constructor body. The override must not depend on the subclass's
     * instance state.
     */
    public BaseFunctionEnabled() {
        createAuthorizedMatrix();
    }

    protected abstract void createAuthorizedMatrix();

    @Override
    public boolean isFunctionEnabled(int function) {
        boolean enabled = false;

        try {
            // The matrix is indexed by [function][subscriptionType]. Any out-of-range index,
            // including the -1 that restore yields when no type was stored, leaves the result
            // false.
            enabled = authorizedMatrix[function][subscriptionType];
        }
        catch (IndexOutOfBoundsException ex) {
        }

        return enabled;
    }
}
