/*
 * Thin wrapper in which each method forwards to one RemoteControlClient built around the caller's
 * PendingIntent. RemoteControlHelper registers the wrapped client with AudioManager through the
 * package-private getter. Metadata changes go through MetadataEditorCompat, whose putters return
 * the editor itself so calls can be chained up to apply().
 */
package hu.priviren.gaan.remotecontrol;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.os.Build;

/**
 * Wraps a RemoteControlClient whose media button events go to the given PendingIntent. Below API
 * 18 the position is not passed on, and the position listeners are not available.
 */
public class RemoteControlClientCompat {

    /**
     * Created once in the constructor and never replaced, so registration and every later state or
     * metadata update act on the same client.
     */
    private RemoteControlClient remoteControlClient;

    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        remoteControlClient = new RemoteControlClient(pendingIntent);
    }

    /**
     * Package-private so that only this package's helpers, such as RemoteControlHelper, reach the
     * raw client.
     */
    RemoteControlClient getRemoteControlClient() {
        return remoteControlClient;
    }

    public void setPlaybackState(int state) {
        remoteControlClient.setPlaybackState(state);
    }

    /**
     * The SDK check keeps devices older than JELLY_BEAN_MR2 from calling the three-argument
     * overload, which they do not have.
     */
    public void setPlaybackState(int state, long timeInMs, float playbackSpeed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            remoteControlClient.setPlaybackState(state, timeInMs, playbackSpeed);
        } else {
            remoteControlClient.setPlaybackState(state);
        }
    }

    public void setTransportControlFlags(int transportControlFlags) {
        remoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    public void setPlaybackPositionListener(RemoteControlClient.OnGetPlaybackPositionListener listener) {
        remoteControlClient.setOnGetPlaybackPositionListener(listener);
    }

    public void setPlaybackPositionUpdateListener(RemoteControlClient.OnPlaybackPositionUpdateListener listener) {
        remoteControlClient.setPlaybackPositionUpdateListener(listener);
    }

    /**
     * With startEmpty true the editor starts from no metadata; with false it starts from the
     * values already set.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(remoteControlClient.editMetadata(startEmpty));
    }

    /**
     * Collects metadata changes; apply() sends them to the remote control.
     */
    public static class MetadataEditorCompat {

        private RemoteControlClient.MetadataEditor editor;

        /**
         * Private, so an editor can only be had from editMetadata, already bound to this wrapper's
         * client.
         */
        private MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        /**
         * Returns this so edits chain, e.g. editMetadata(true).putString(k, s).putLong(k2,
         * n).apply().
         */
        public MetadataEditorCompat putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            editor.putLong(key, value);
            return this;
        }

        /**
         * Key 100 is the artwork; a null bitmap clears it.
         */
        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            editor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
