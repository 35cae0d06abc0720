// Stand-in for Google Analytics v4's Tracker: own code written from the app's calls. Hits are written
// to the log instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    /**
     * Sent with every later hit, as the "&cd" parameter.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.d("Analytics", hit.toString());
    }
}
