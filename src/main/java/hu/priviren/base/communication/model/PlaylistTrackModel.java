/*
 * Extends a track with its position in a playlist, so the same track can sit at several positions
 * and still be told apart. Instances can be built from an existing TrackModel, cloned, or passed
 * through a Parcel. The parcel format is the parent's fields followed by the position.
 */
package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlaylistTrackModel extends TrackModel {

	private int playlistPosition;
	
	public PlaylistTrackModel() {
		super();
	}
	
	public PlaylistTrackModel(String uid) {
		this.uid = uid;
	}
	
	public PlaylistTrackModel(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}
	
	/**
	 * The artist, album and genre lists of the source are copied into new lists, so all three must
	 * be non-null or the copy constructor throws.
	 */
	public PlaylistTrackModel(TrackModel trackModel, int position) {
		this.setUid(trackModel.getUid());
		this.setName(trackModel.getName());
		this.setPictureUrl(trackModel.getPictureUrl());
		this.setExternalUID(trackModel.getExternalUID());
		this.setArtists(new ArrayList<ArtistModel>(trackModel.getArtists()));
		this.setAlbums(new ArrayList<AlbumModel>(trackModel.getAlbums()));
		this.setGenres(new ArrayList<GenreModel>(trackModel.getGenres()));
		this.setStatus(trackModel.getStatus());
		this.setBPM(trackModel.getBPM());
		this.setChecked(trackModel.isChecked());
		this.setMarkedForDownload(trackModel.isMarkedForDownload());
		this.setLiked(trackModel.isLiked());
		this.setBanned(trackModel.isBanned());
		this.playlistPosition = position;
	}
	
	/**
	 * A null album list becomes an empty list in the clone, but artists and genres must be
	 * non-null.
	 */
	@Override
	public PlaylistTrackModel clone() {
		PlaylistTrackModel clone = new PlaylistTrackModel(this.uid, this.name);
		clone.setPictureUrl(this.pictureUrl);
		clone.setExternalUID(this.externalUID);
		clone.setArtists(new ArrayList<ArtistModel>(artists));
		if (albums == null) {
			clone.setAlbums(new ArrayList<AlbumModel>());
		} else {
			clone.setAlbums(new ArrayList<AlbumModel>(albums));
		}
		clone.setGenres(new ArrayList<GenreModel>(genres));
		clone.setStatus(this.status);
		clone.setBPM(this.bpm);
		clone.setChecked(checked);
		clone.setMarkedForDownload(isMarkedForDownload);
		clone.setLiked(liked);
		clone.setBanned(banned);
		clone.setPlaylistPosition(playlistPosition);
		return clone;
	}
 
	public PlaylistTrackModel(Parcel in) {
		readFromParcel(in);
	}
	
	public int getPlaylistPosition() {
		return playlistPosition;
	}

	public void setPlaylistPosition(int playlistPosition) {
		this.playlistPosition = playlistPosition;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<PlaylistTrackModel> CREATOR = new Parcelable.Creator<PlaylistTrackModel>() {
        public PlaylistTrackModel createFromParcel(Parcel in) {
            return new PlaylistTrackModel(in);
        }

        public PlaylistTrackModel[] newArray(int size) {
            return new PlaylistTrackModel[size];
        }
    };

	/**
	 * The position is appended after the parent's fields, so readFromParcel must call the parent
	 * first to keep the stream aligned.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(playlistPosition);
	}
	
	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		playlistPosition = in.readInt();
    }
	
	/**
	 * Entries match only when both the uid and the position agree. For example, the same track at
	 * positions 2 and 5 is unequal. This object's uid must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual;
	    if (obj == this) {
	            isEqual = true;
	    } else if (!(obj instanceof PlaylistTrackModel)) {
	            isEqual = false;
	    } else {
	            PlaylistTrackModel rhs = (PlaylistTrackModel) obj;
	            isEqual = this.getUid().equals(rhs.getUid()) && this.playlistPosition == rhs.playlistPosition;
	    }
	    return isEqual;
	}
	
}
