/*
 * Turns system broadcasts into start requests for MusicPlayerService: an audio-becoming-noisy
 * broadcast becomes a pause, and media-button presses become toggle, next, forced previous, play
 * or pause. Each match puts the chosen action on an explicit intent to the service and starts it,
 * while key events that are not presses and unknown key codes are dropped.
 */
package hu.priviren.gaan.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import hu.priviren.gaan.player.MusicPlayerService;

/**
 * Receiver that listens for broadcasts sent by other Android apps, intended to
 * modify the playback state of our app. This is how other apps can send
 * playback requests to us (eg. "play", "pause", etc).
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // One explicit intent aimed at the service is built up front, and each branch only sets
        // its action before starting it.
        Intent serviceIntent = new Intent(context, MusicPlayerService.class);
        // The system sends this when audio output is about to fall back to the speaker, for
        // example when headphones are unplugged, so playback is paused.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            serviceIntent.setAction(MusicPlayerService.ACTION_PAUSE);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) &&
                intent.getExtras() != null) {
            KeyEvent keyEvent = (KeyEvent) (intent.getExtras().get(Intent.EXTRA_KEY_EVENT));
            // A button press arrives as a down event and then an up event, so reacting only to the
            // down event runs the action once instead of twice.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (keyEvent.getKeyCode()) {
                // The headset hook button falls through to the play/pause case, so both toggle
                // playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    serviceIntent.setAction(MusicPlayerService.ACTION_TOGGLE_PLAYBACK);
                    context.startService(serviceIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    serviceIntent.setAction(MusicPlayerService.ACTION_NEXT);
                    context.startService(serviceIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    // Previous maps to ACTION_PREV_FORCE rather than a plain previous action.
                    serviceIntent.setAction(MusicPlayerService.ACTION_PREV_FORCE);
                    context.startService(serviceIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    serviceIntent.setAction(MusicPlayerService.ACTION_PLAY);
                    context.startService(serviceIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    serviceIntent.setAction(MusicPlayerService.ACTION_PAUSE);
                    context.startService(serviceIntent);
                    break;
            }
        }
    }
}
