/*
 * Plain mutable holder with a getter and setter per field and no checks or derived values, so any
 * field never set keeps its Java default: false, 0 or null.
 */
package hu.priviren.base.communication;

import hu.priviren.base.communication.model.AudioStreamModel;
import hu.priviren.base.communication.model.TrackModel;

import java.util.ArrayList;

/**
 * Result of one mood engine request: success flag, the HTTP status and reason on failure, and the
 * current track, its stream and the upcoming list on success.
 */
public class MoodEngineResultModel {

	private boolean success;

	/**
	 * Stays 0 until set, because an int cannot be null, so a reader cannot tell an unset code from
	 * a set zero.
	 */
	private int httpStatusCode;

	private String errorMsg;

	private TrackModel currentTrack;

	private AudioStreamModel audioStream;

	/**
	 * The setter stores the given list itself, not a copy, so later changes by the caller show
	 * through getTrackList.
	 */
	private ArrayList<TrackModel> trackList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(final int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(final String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public TrackModel getCurrentTrack() {
		return currentTrack;
	}

	public void setCurrentTrack(final TrackModel currentTrack) {
		this.currentTrack = currentTrack;
	}

	public AudioStreamModel getAudioStream() {
		return audioStream;
	}

	public void setAudioStream(final AudioStreamModel audioStream) {
		this.audioStream = audioStream;
	}

	public ArrayList<TrackModel> getTrackList() {
		return trackList;
	}

	public void setTrackList(final ArrayList<TrackModel> trackList) {
		this.trackList = trackList;
	}
}
