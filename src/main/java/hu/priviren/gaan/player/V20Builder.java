/*
 * Implements NotificationBuilder for devices below API 21. Each call is forwarded to a
 * NotificationCompat.Builder and returns itself, so calls chain; build returns whatever the
 * wrapped builder builds.
 */
package hu.priviren.gaan.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public class V20Builder implements NotificationBuilder {

    /**
     * Created once in the constructor and reused, so every setter adds to the same notification.
     */
    private NotificationCompat.Builder builder;
    
    public V20Builder(Context context){
        builder=new NotificationCompat.Builder(context);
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
        builder.addAction(action);
        return this;
    }

    @Override
    public NotificationBuilder setBigPictureStyle() {
        // Sets a fresh BigPictureStyle with no picture given here; any earlier style on the
        // builder is replaced.
        builder.setStyle(new NotificationCompat.BigPictureStyle());
        return this;
    }

    @Override
    public NotificationBuilder setMediaStyleActionsInCompactView(int... actions) {
        // Returns without touching the builder, so on this path the indices have no effect and no
        // media style is set.
        return this;
    }

    @Override
    public NotificationBuilder setPriority(int pri) {
        // Passed through unchanged, so callers supply NotificationCompat priority values such as
        // PRIORITY_HIGH.
        builder.setPriority(pri);
        return this;
    }
}
