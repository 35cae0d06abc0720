// Stand-in for the Facebook SDK's CallbackManager: own code written from the app's calls. The
// stand-in opens no Facebook activity, so no activity result is ever its own; its callbacks are
// posted straight to the main thread by LoginManager and ShareDialog.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    /**
     * Returns true when the result belonged to a Facebook request and was handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
