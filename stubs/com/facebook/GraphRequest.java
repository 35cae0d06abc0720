// Stand-in for the Facebook SDK's GraphRequest: own code written from the app's calls. The "me"
// request answers with the profile fields of the account file (see FacebookSdk), all but the
// token, when the request's token is that account's; else with a null object.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class GraphRequest {

    private AccessToken accessToken;
    private GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The callback runs later on the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                Properties account = FacebookSdk.getAccount();
                if (account != null && accessToken != null && account.getProperty("token", "").equals(accessToken.getToken())) {
                    me = new JSONObject();
                    try {
                        for (String name : account.stringPropertyNames()) {
                            if (!name.equals("token")) {
                                me.put(name, account.getProperty(name));
                            }
                        }
                    } catch (JSONException e) {
                        me = null;
                    }
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
