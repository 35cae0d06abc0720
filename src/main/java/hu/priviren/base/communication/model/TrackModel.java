/*
 * Describes a playable track: uid, name and picture URL, lists of artists, genres and albums, an
 * external id, a status, and liked, banned and download flags. It uses the track fields that
 * BaseTrackModel provides. Instances cross components as a Parcel, can be copied with clone, and
 * are equal when their uids match.
 */
package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TrackModel extends BaseTrackModel<ArtistModel, GenreModel, AlbumModel> implements Parcelable, Cloneable {
    public TrackModel() {

    }

    public TrackModel(Parcel in) {
        readFromParcel(in);
    }

    public TrackModel(final String uid) {
        this();

        this.uid = uid;
    }

    public TrackModel(final String uid, final String name) {
        this();

        this.uid = uid;
        this.name = name;
    }

    public TrackModel(final String uid, final String name, final String pictureUrl) {
        this();

        this.uid = uid;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    protected boolean isMarkedForDownload;

    public boolean isMarkedForDownload() {
        return isMarkedForDownload;
    }

    public void setMarkedForDownload(boolean markedForDownload) {
        this.isMarkedForDownload = markedForDownload;
    }

    /**
     * Builds the copy through a constructor and setters instead of super.clone. Each list is
     * copied into a new ArrayList, so adding to or removing from the copy leaves the original
     * untouched, but both share the same element objects. Null lists become empty lists. bpm and
     * checked are copied here even though the Parcel methods do not carry them.
     */
    @Override
    public TrackModel clone() {
        TrackModel track = new TrackModel(this.uid, this.name, this.pictureUrl);

        track.setExternalUID(this.externalUID);
        track.setArtists(this.artists == null ? new ArrayList<ArtistModel>() : new ArrayList<ArtistModel>(this.artists));
        track.setGenres(this.genres == null ? new ArrayList<GenreModel>() : new ArrayList<GenreModel>(this.genres));
        track.setAlbums(this.albums == null ? new ArrayList<AlbumModel>() : new ArrayList<AlbumModel>(this.albums));
        track.setStatus(this.status);
        track.setBPM(this.bpm);
        track.setChecked(this.checked);
        track.setMarkedForDownload(this.isMarkedForDownload);
        track.setLiked(this.liked);
        track.setBanned(this.banned);

        return track;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackModel> CREATOR = new Creator<TrackModel>() {
        public TrackModel createFromParcel(Parcel in) {
            return new TrackModel(in);
        }

        public TrackModel[] newArray(int size) {
            return new TrackModel[size];
        }
    };

    /**
     * bpm and checked are not written, so after a Parcel round trip they hold whatever
     * readFromParcel leaves, not the sender's values. Null lists are written as empty lists, so
     * they come back empty, not null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(pictureUrl);
        dest.writeTypedList(artists == null ? new ArrayList<ArtistModel>() : artists);
        dest.writeTypedList(genres == null ? new ArrayList<GenreModel>() : genres);
        dest.writeTypedList(albums == null ? new ArrayList<AlbumModel>() : albums);
        dest.writeString(externalUID);
        // status must be non-null or this throws NullPointerException. readFromParcel turns the
        // text back with TrackStatusEnum.valueOf, so the written string must equal a constant's
        // name.
        dest.writeString(status.toString());
        // Booleans travel as ints, 1 for true and 0 for false. The reader treats only 1 as true.
        dest.writeInt(isMarkedForDownload ? 1 : 0);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(banned ? 1 : 0);
    }

    /**
     * Must read in exactly the order writeToParcel writes, since Parcel values are positional.
     */
    protected void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        pictureUrl = in.readString();
        artists = in.createTypedArrayList(ArtistModel.CREATOR);
        genres = in.createTypedArrayList(GenreModel.CREATOR);
        albums = in.createTypedArrayList(AlbumModel.CREATOR);
        externalUID = in.readString();
        status = TrackStatusEnum.valueOf(in.readString());
        isMarkedForDownload = in.readInt() == 1;
        liked = in.readInt() == 1;
        banned = in.readInt() == 1;
    }

    @Override
    public boolean equals(Object o) {
        return o == this ||
                o instanceof TrackModel && getUid().equals(((TrackModel)o).getUid());
    }
}
