package hu.priviren.gaan.remotecontrol;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the music stream's audio focus, and passes focus changes on to the
 * MusicFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    private MusicFocusable focusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusable = focusable;
    }

    /**
     * Returns true when the focus was granted.
     */
    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Returns true when the focus was given up.
     */
    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusable.onLostAudioFocus(true);
                break;
        }
    }
}
