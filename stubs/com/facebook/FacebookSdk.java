// Stand-in for the Facebook Android SDK (sign-in and share service): own code written from the
// app's calls. The signed-in Facebook account is read from a properties file (id=, email=, token=,
// and any other profile field) named by the system property "facebook.account", by default
// stubs/facebook-account.properties under the working directory. No file, or no id in it, means
// no account.
package com.facebook;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * The stand-in needs no set-up.
     */
    public static void sdkInitialize(Context context) {
    }

    /**
     * The account signed in to Facebook on this device, or null.
     */
    public static Properties getAccount() {
        File file = new File(System.getProperty("facebook.account", "stubs/facebook-account.properties"));
        if (!file.isFile()) {
            return null;
        }
        Properties account = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                account.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return account.getProperty("id", "").isEmpty() ? null : account;
    }
}
