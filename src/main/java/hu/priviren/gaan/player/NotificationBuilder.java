/*
 * Declares one fluent notification builder over the two Android notification APIs: each setter
 * returns the builder so calls chain, and build produces the Notification.
 * NotificationBuilderHelper picks the implementation by SDK level.
 */
package hu.priviren.gaan.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

/**
 * Interface to implement notification api for different platforms.
 */
public interface NotificationBuilder {

    public NotificationBuilder setSmallIcon(int icon);

    public NotificationBuilder setLargeIcon(Bitmap bitmap);

    public NotificationBuilder setWhen(long when);

    public NotificationBuilder setUsesChronometer(boolean show);

    @SuppressWarnings("deprecation")
    public Notification build();

    public NotificationBuilder setContentTitle(CharSequence title);

    public NotificationBuilder setContentText(CharSequence text);

    public NotificationBuilder setContentIntent(PendingIntent intent);

    /**
     * Takes the support-library action type; an implementation converts it when its builder needs
     * the platform type.
     */
    public NotificationBuilder addAction(NotificationCompat.Action action);

    public NotificationBuilder setBigPictureStyle();

    public NotificationBuilder setMediaStyleActionsInCompactView(int... actions);

    public NotificationBuilder setPriority(int pri);

}
