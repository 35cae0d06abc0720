// Stand-in for Google Analytics v4 (com.google.android.gms.analytics) of Google Play services:
// own code written from the app's calls. Nothing is sent over the network.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource (tracking id and the like) is not read: the stand-in's tracker
     * only logs its hits.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
