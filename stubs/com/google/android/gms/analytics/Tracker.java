// Stand-in for Google Analytics v4's Tracker: own code written from the app's calls. Hits are kept
// in memory and written to the log instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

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
        synchronized (hits) {
            hits.add(hit);
        }
        Log.d("Analytics", hit.toString());
    }

    /**
     * The hits sent so far, oldest first.
     */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }
}
