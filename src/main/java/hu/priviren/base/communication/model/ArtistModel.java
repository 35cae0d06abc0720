/*
 * Artist model that can be created empty, from uid and name, or from a parcel, and can be written
 * back to a parcel or to a one-key JSON object. writeToParcel and readFromParcel must keep one
 * shared field order. equals compares only uid, and toString gives only the name.
 */
package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains artist information, with the artist's albums and tracks when the server sends them.
 */
public class ArtistModel extends ModelBase implements Parcelable {

    private String externalUid;
    private String imageUrl;
    private boolean liked;
    private boolean banned;
    private ArrayList<AlbumModel> albums;
    private ArrayList<TrackModel> tracks;

    /**
     * Android calls this to rebuild an artist from a parcel; it goes through the Parcel
     * constructor, which delegates to readFromParcel.
     */
    public static final Creator<ArtistModel> CREATOR = new Creator<ArtistModel>() {
        public ArtistModel createFromParcel(Parcel source) {
            return new ArtistModel(source);
        }

        public ArtistModel[] newArray(int size) {
            return new ArtistModel[size];
        }
    };

    public ArtistModel() {
    }

    public ArtistModel(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Sets only the inherited uid and name; every other field stays null or false.
     */
    public ArtistModel(String artistId, String artistName) {
        uid = artistId;
        name = artistName;
    }

    public String getExternalUid() {
        return externalUid;
    }

    public void setExternalUid(String externalUid) {
        this.externalUid = externalUid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setBanned(Boolean banned) {
        this.banned = banned;
    }

    public ArrayList<AlbumModel> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<AlbumModel> albums) {
        this.albums = albums;
    }

    public ArrayList<TrackModel> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<TrackModel> tracks) {
        this.tracks = tracks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as readFromParcel reads.
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(externalUid);
        dest.writeString(imageUrl);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(banned ? 1 : 0);
        // A null list is written as an empty one, so it reads back as an empty list, never null:
        // an artist with no albums set comes back with zero albums.
        dest.writeTypedList(albums == null ? new ArrayList<AlbumModel>() : albums);
        dest.writeTypedList(tracks == null ? new ArrayList<TrackModel>() : tracks);
    }

    /**
     * Any field added to writeToParcel needs its read at the same position here; the inherited
     * checked flag is in neither method, so it always comes back false.
     */
    protected void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        externalUid = in.readString();
        imageUrl = in.readString();
        // The booleans travel as ints, 1 for true and 0 for false, matching how writeToParcel
        // wrote them.
        liked = in.readInt() == 1;
        banned = in.readInt() == 1;
        albums = in.createTypedArrayList(AlbumModel.CREATOR);
        tracks = in.createTypedArrayList(TrackModel.CREATOR);
    }

    @Override
    public boolean equals(Object other) {
        // Artists are equal when their uids are equal, regardless of name or image.
        return other == this ||
                (other instanceof ArtistModel && getUid().equals(((ArtistModel) other).getUid()));
    }

    /**
     * Returns the JSON object with the artist's uid under the given key, e.g. {"ArtistUID":uid}.
     */
    public JSONObject getJSONObject(final String uidFieldName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(uidFieldName, this.uid);
        return jsonObject;
    }

    @Override
    public String toString() {
        // Gives the bare name, so string conversion shows nothing else, and returns null when no
        // name was set.
        return name;
    }
}
