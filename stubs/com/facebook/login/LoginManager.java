// Stand-in for the Facebook SDK's LoginManager: own code written from the app's calls. Logging in
// signs in the account of the account file (see com.facebook.FacebookSdk) without asking the user;
// with no account the callback gets an error. Like the real sign-in, the answer comes back later on
// the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Properties;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Replaces the callback registered before.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The permissions are granted as asked.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                Properties account = FacebookSdk.getAccount();
                if (account == null) {
                    callback.onError(new FacebookException("no account"));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(account.getProperty("token", ""), account.getProperty("id"))));
                }
            }
        });
    }

    /**
     * The stand-in keeps no session: the account file alone says who is signed in.
     */
    public void logOut() {
    }
}
