package hu.priviren.gaan.remotecontrol;

import android.media.AudioManager;

/**
 * Shows and removes the remote control (lock screen, connected devices) of a
 * RemoteControlClientCompat.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.getRemoteControlClient());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.unregisterRemoteControlClient(client.getRemoteControlClient());
    }
}
