package hu.priviren.gaan.remotecontrol;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes the receiver the one that gets the media button (headset, keyboard) broadcasts.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
