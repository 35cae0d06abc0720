/*
 * Parcelable holder for a mood engine playlist: the tracks already played, the current track and
 * the upcoming tracks, plus a success flag. writeToParcel and readFromParcel must handle the
 * fields in the same order, played list, current track, then track list, because a Parcel is read
 * back in write order. success is not written to the parcel, so an unparceled copy always reports
 * false.
 */
package hu.priviren.base.communication;

import android.os.Parcel;
import android.os.Parcelable;

import hu.priviren.base.communication.model.TrackModel;

import java.util.ArrayList;

public class MoodEnginePlaylistModel implements Parcelable {

	public MoodEnginePlaylistModel() {}

	private boolean success;

	private TrackModel currentTrack;

	private ArrayList<TrackModel> playedTrackList;

	private ArrayList<TrackModel> trackList;

	public MoodEnginePlaylistModel(Parcel in) {
		readFromParcel(in);
	}

	public TrackModel getCurrentTrack() {
		return currentTrack;
	}

	public void setCurrentTrack(final TrackModel currentTrack) {
		this.currentTrack = currentTrack;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}

	public ArrayList<TrackModel> getTrackList() {
		return trackList;
	}

	public void setTrackList(final ArrayList<TrackModel> trackList) {
		this.trackList = trackList;
	}

	public ArrayList<TrackModel> getPlayedTrackList() {
		return playedTrackList;
	}

	public void setPlayedTrackList(final ArrayList<TrackModel> playedTrackList) {
		this.playedTrackList = playedTrackList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing this order requires the same change in readFromParcel, or the lists and the
		// current track are read from the wrong positions.
		dest.writeTypedList(playedTrackList);
		dest.writeParcelable(currentTrack, flags);
		dest.writeTypedList(trackList);
	}

	/**
	 * Both lists are created before being filled, so after unparceling they are never null, even
	 * if they were null when written.
	 */
	private void readFromParcel(Parcel in) {
		playedTrackList = new ArrayList<TrackModel>();
		trackList = new ArrayList<TrackModel>();
		in.readTypedList(playedTrackList, TrackModel.CREATOR);
		// TrackModel's class loader is passed so the nested Parcelable can be recreated.
		currentTrack = in.readParcelable(TrackModel.class.getClassLoader());
		in.readTypedList(trackList, TrackModel.CREATOR);
	}

	public static final Parcelable.Creator<MoodEnginePlaylistModel> CREATOR = new Parcelable.Creator<MoodEnginePlaylistModel>() {
		public MoodEnginePlaylistModel createFromParcel(Parcel in) {
			return new MoodEnginePlaylistModel(in);
		}

		public MoodEnginePlaylistModel[] newArray(int size) {
			return new MoodEnginePlaylistModel[size];
		}
	};
}
