/*
 * Singleton subclass of BaseFunctionEnabled that supplies the app's permission matrix and shows
 * "no right" toasts. initInstance creates the instance and initialises it with a subscription
 * type, or only changes the type if an instance already exists. getInstance restores a new
 * instance from the context when none exists yet, and reset falls back to the REGISTERED type.
 */
package hu.priviren.gaan.role;

import android.content.Context;
import android.widget.Toast;

import hu.priviren.base.communication.role.BaseFunctionEnabled;
import hu.priviren.base.communication.role.IFunctionEnabled;
import hu.priviren.gaan.R;

/**
 * This class is singleton class.
 */
public class FunctionEnabled extends BaseFunctionEnabled {
    private static FunctionEnabled instance;

    private FunctionEnabled() {
    }

    @Override
    protected void createAuthorizedMatrix() {
        // Fifteen rows of two booleans each, as many rows as FunctionEnum has values.
        authorizedMatrix = new boolean[][]{
                {false, true}, {false, true}, {false, true}, {false, true}, {true, true},
                {false, true}, {true, true}, {false, true}, {false, true}, {true, true},
                {false, true}, {true, true}, {true, true}, {true, true}, {false, true}};
    }

    /**
     * The null check is repeated inside the lock, so two threads that both pass the first check
     * still create and init only one instance.
     */
    public static void initInstance(Context context, int type) {
        if (instance == null) {
            synchronized (FunctionEnabled.class) {
                if (instance == null) {
                    instance = new FunctionEnabled();
                    instance.init(context, type);
                }
            }
        } else {
            instance.setSubscriptionType(type);
        }
    }

    /**
     * When nothing has called initInstance yet, the state comes from restore(context) instead of
     * from a given type.
     */
    public static IFunctionEnabled getInstance(Context context) {
        if (instance == null) {
            instance = new FunctionEnabled();
            instance.restore(context);
        }
        return instance;
    }

    @Override
    public void reset() {
        setSubscriptionType(UserRoleEnum.REGISTERED.getValue());
    }

    public static void noRightToast(Context context) {
        Toast.makeText(context, R.string.NO_RIGHT, Toast.LENGTH_LONG).show();
    }

    public static void noRightToast(Context context, String message) {
        // The NO_RIGHT text serves as a format string, and message is put into its placeholder.
        String toastMsg = String.format(context.getString(R.string.NO_RIGHT), message);
        Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
    }
}
