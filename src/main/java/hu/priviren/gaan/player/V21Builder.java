/*
 * Implements NotificationBuilder on API 21 and later with the platform Notification.Builder,
 * forwarding each setter and returning itself. Support-library inputs are converted where the
 * platform builder needs its own types. The compact-view actions go through the platform
 * MediaStyle.
 */
package hu.priviren.gaan.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Notification builder API v21.
 */
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class V21Builder implements NotificationBuilder {

    private Notification.Builder builder;

    public V21Builder(Context context){
        builder=new Notification.Builder(context);
    }

    @Override
    public NotificationBuilder setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    @Override
    public NotificationBuilder setLargeIcon(Bitmap bitmap) {
        builder.setLargeIcon(bitmap);
        return this;
    }

    @Override
    public NotificationBuilder setWhen(long when) {
        builder.setWhen(when);
        return this;
    }

    @Override
    public NotificationBuilder setUsesChronometer(boolean show) {
        builder.setUsesChronometer(show);
        return this;
    }

    @Override
    public Notification build() {
        return builder.build();
    }

    @Override
    public NotificationBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    @Override
    public NotificationBuilder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    @Override
    public NotificationBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    @Override
    public NotificationBuilder addAction(NotificationCompat.Action action) {
        // Only the icon, title and pending intent are copied from the compat action; nothing else
        // on it reaches the platform action.
        Notification.Action temp=new Notification.Action(action.icon,action.title,action.actionIntent);
        builder.addAction(temp);
        return this;
    }

    @Override
    public NotificationBuilder setBigPictureStyle() {
        // A builder holds one style, so this method and setMediaStyleActionsInCompactView replace
        // each other; whichever runs last wins.
        builder.setStyle(new Notification.BigPictureStyle());
        return this;
    }

    @Override
    public NotificationBuilder setMediaStyleActionsInCompactView(int... actions) {
        // The result needs no storing: constructing a MediaStyle with a builder attaches it as
        // that builder's style, so the compact-view indices set on it reach the built
        // notification.
        new Notification.MediaStyle(builder).setShowActionsInCompactView(actions);
        return this;
    }

    @Override
    public NotificationBuilder setPriority(int pri) {
        builder.setPriority(pri);
        return this;
    }
}
