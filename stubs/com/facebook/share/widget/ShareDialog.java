// Stand-in for the Facebook SDK's ShareDialog: own code written from the app's calls. Sharing
// shows no dialog: the link is logged and the callback told of success later on the main thread,
// or of an error when the content has no link.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * Links are the only content the stand-in shares.
     */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (content == null || content.getContentUrl() == null) {
                    if (callback != null) {
                        callback.onError(new FacebookException("no link to share"));
                    }
                    return;
                }
                Log.i("ShareDialog", "shared " + content.getContentUrl());
                if (callback != null) {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
