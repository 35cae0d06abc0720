package hu.priviren.gaan.remotecontrol;

/** Interface that signifies an object can be notified of audio focus changes. */
public interface MusicFocusable {
	/** Signals that audio focus was gained. */
	public void onGainedAudioFocus();

	/** Signals that audio focus was lost. */
	public void onLostAudioFocus(boolean canDuck);
}
