package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains album informations
 */
public class AlbumModel extends BaseAlbumModel<ArtistModel, GenreModel, AlbumModel, TrackModel> implements Parcelable {

    /**
     * Compares two album object
     */
    public static class AlbumComparable implements Comparator<AlbumModel> {

        /**
         * Compare two album's name
         *
         * @param lhs first album
         * @param rhs second album
         * @return 0 if the two object refers to the same object or lhs.name equal to rhs.name,
         * <0 if lhs.name < rhs.name,
         * >0 if lhs.name > rhs.name
         */
        @Override
        public int compare(AlbumModel lhs, AlbumModel rhs) {
            // Identical references, including two nulls, give 0. Otherwise a null album or a null
            // name throws NullPointerException.
            return lhs == rhs ? 0 : lhs.getName().compareTo(rhs.getName());
        }
    }

    public static final Creator<AlbumModel> CREATOR = new Creator<AlbumModel>() {
        public AlbumModel createFromParcel(Parcel source) {
            return new AlbumModel(source);
        }

        public AlbumModel[] newArray(int size) {
            return new AlbumModel[size];
        }
    };

    public AlbumModel(Parcel source) {
        readFromParcel(source);
    }

    public AlbumModel() {
    }

    public AlbumModel(String albumId, String albumName) {
        uid = albumId;
        name = albumName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(externalUid);
        dest.writeString(imageUrl);
        dest.writeInt(releaseYear);
        dest.writeInt(numberOfTracks);
        // A null list is written as an empty one, so after a parcel round trip artists, genres and
        // tracks are empty lists, never null.
        dest.writeTypedList(artists == null ? new ArrayList<ArtistModel>() : artists);
        dest.writeTypedList(genres == null ? new ArrayList<GenreModel>() : genres);
        dest.writeTypedList(tracks == null ? new ArrayList<TrackModel>() : tracks);
        // The flag travels as an int; readFromParcel treats only 1 as true.
        dest.writeInt(liked ? 1 : 0);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or every later value is
     * misread.
     */
    protected void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        externalUid = in.readString();
        imageUrl = in.readString();
        releaseYear = in.readInt();
        numberOfTracks = in.readInt();
        artists = in.createTypedArrayList(ArtistModel.CREATOR);
        genres = in.createTypedArrayList(GenreModel.CREATOR);
        tracks = in.createTypedArrayList(TrackModel.CREATOR);
        liked = in.readInt() == 1;
    }

    @Override
    public boolean equals(Object other) {
        // Albums are equal when their uids are equal, regardless of name, tracks or liked state.
        return other == this ||
                (other instanceof AlbumModel && getUid().equals(((AlbumModel) other).getUid()));
    }

    /**
     * Generate a custom JSON object using album name and uid
     *
     * @return the JSON object
     * @throws JSONException if an JSON error occurred during operation
     */
    public JSONObject getJSONObject() throws JSONException {
        // Only name and uid are serialized. org.json drops a key whose value is null, so a missing
        // name leaves out "Name".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Name", name);
        jsonObject.put("UID", uid);
        return jsonObject;
    }
}
