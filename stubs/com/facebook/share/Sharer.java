// Stand-in for the Facebook SDK's Sharer: own code written from the app's calls.
package com.facebook.share;

public interface Sharer {

    /**
     * The outcome of a successful share.
     */
    class Result {
    }
}
