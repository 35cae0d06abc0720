/*
 * Carries the tracks already played and the tracks still to come, as two TrackModel lists, so they
 * can be passed through a Parcel. The two lists are written and read in the same order: last
 * tracks first, then next tracks.
 */
package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NowPlayingPlaylistModel implements Parcelable {

	private ArrayList<TrackModel> lastTracks;
	private ArrayList<TrackModel> nextTracks;
	
	public NowPlayingPlaylistModel() {
		
	}
	
	public NowPlayingPlaylistModel(Parcel in) {
		readFromParcel(in);
	}
	
	public void setLastTracks(ArrayList<TrackModel> lastTracks) {
		this.lastTracks = lastTracks;
	}
	
	public ArrayList<TrackModel> getLastTracks() {
		return lastTracks;
	}
	
	public void setNextTracks(ArrayList<TrackModel> nextTracks) {
		this.nextTracks = nextTracks;
	}
	
	public ArrayList<TrackModel> getNextTracks() {
		return nextTracks;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<NowPlayingPlaylistModel> CREATOR = new Parcelable.Creator<NowPlayingPlaylistModel>() {
        public NowPlayingPlaylistModel createFromParcel(Parcel in) {
            return new NowPlayingPlaylistModel(in);
        }

        public NowPlayingPlaylistModel[] newArray(int size) {
            return new NowPlayingPlaylistModel[size];
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(lastTracks);
		dest.writeTypedList(nextTracks);
	}
	
	/**
	 * Fresh lists are created before reading because readTypedList fills an existing list. As a
	 * result, both fields are non-null after unparcelling.
	 */
	private void readFromParcel(Parcel in) {
        lastTracks = new ArrayList<TrackModel>();
        nextTracks = new ArrayList<TrackModel>();
        in.readTypedList(lastTracks, TrackModel.CREATOR);
        in.readTypedList(nextTracks, TrackModel.CREATOR);
    }
}
