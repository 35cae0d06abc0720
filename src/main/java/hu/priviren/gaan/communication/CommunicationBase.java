/*
 * Process-wide connection to the service host that the call classes pass around. It sets up the
 * inherited HTTP client with a 30-second timeout and builds a terms-of-use address from the
 * inherited BASE_URL. One shared instance is created lazily or explicitly, and it can be reset.
 */
package hu.priviren.gaan.communication;

import android.content.Context;

public class CommunicationBase extends hu.priviren.base.communication.CommunicationBase
{
    public static final String URL = "service.example";

    private static CommunicationBase instance = null;
    private Context context;

    protected CommunicationBase(Context context)
    {
        super(URL);

        this.context = context;

        TERMS_OF_USE_URL = "http://" + BASE_URL + "/mobil/terms";
        // The value is in milliseconds, so this is 30 seconds.
        asyncClient.setTimeout(30000);
    }

    /**
     * Always replaces any existing instance, unlike getInstance, which keeps it.
     */
    public static void initInstance(Context context) {
        instance = new CommunicationBase(context);
    }

    /**
     * The context is used only when no instance exists yet. Later calls return the existing
     * instance, whatever context they pass.
     */
    public static CommunicationBase getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (CommunicationBase.class)
            {
                if (instance == null)
                {
                    instance = new CommunicationBase(context);
                }
            }
        }

        return instance;
    }

    /**
     * After a reset, the next getInstance builds a fresh instance with the context it is given.
     */
    public static void resetInstance()
    {
        if (instance != null)
        {
            instance = null;
        }
    }
}
