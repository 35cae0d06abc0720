package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains genre information
 */
public class GenreModel extends ModelBase implements Parcelable {
    /**
     * Compares two genre object
     */
    public static class GenreComparable implements Comparator<GenreModel> {

        /**
         * Compare two genre's name
         *
         * @param lhs first genre
         * @param rhs second genre
         * @return 0 if the two object refers to the same object or lhs.name equal to rhs.name,
         * <0 if lhs.name < rhs.name,
         * >0 if lhs.name > rhs.name
         */
        @Override
        public int compare(GenreModel lhs, GenreModel rhs) {
            // Identical references, including two nulls, give 0. Otherwise a null genre or a null
            // name throws NullPointerException.
            return lhs == rhs ? 0 : lhs.getName().compareTo(rhs.getName());
        }
    }

    /**
     * Url of the image associated with the genre
     */
    private String imageUrl;

    /**
     * External uid
     */
    private String externalUid;

    /**
     * Gets the external uid
     *
     * @return the external uid
     */
    public String getExternalUid() {
        return externalUid;
    }

    /**
     * Sets the external uid
     *
     * @param externalUid external uid
     */
    public void setExternalUid(String externalUid) {
        this.externalUid = externalUid;
    }

    public static final Creator<GenreModel> CREATOR = new Creator<GenreModel>() {
        public GenreModel createFromParcel(Parcel source) {
            return new GenreModel(source);
        }

        public GenreModel[] newArray(int size) {
            return new GenreModel[size];
        }
    };

    public GenreModel() {
    }

    public GenreModel(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Constructs a new genre object with the genre's identifier
     * and name.
     *
     * @param genreId   The unique identifier for this genre
     * @param genreName The name of this genre
     */
    public GenreModel(String genreId, String genreName) {
        uid = genreId;
        name = genreName;
    }

    /**
     * Gets the url of the image ok the genre.
     *
     * @return the url of the image ok the genre.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets the url of the image of the genre.
     *
     * @param imageUrl the url of the image of the genre.
     */
    public void setImageUrl(final String imageUrl) {
        // The literal text "null" is stored as a real null, so callers testing getImageUrl against
        // null treat both forms alike.
        this.imageUrl = imageUrl != null && imageUrl.equals("null") ? null : imageUrl;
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
        dest.writeString(imageUrl);
        dest.writeString(externalUid);
    }

    protected void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        // Read directly, without the "null" text mapping done in setImageUrl.
        imageUrl = in.readString();
        externalUid = in.readString();
    }

    @Override
    public boolean equals(Object other) {
        // Genres are equal when their uids are equal, regardless of name or image.
        return other == this ||
                (other instanceof GenreModel && getUid().equals(((GenreModel) other).getUid()));
    }

    /**
     * Returns the JSON object with the genre's name and uid
     *
     * @return the JSON object
     * @throws JSONException if an JSON error occurred during operation
     */
    public JSONObject getJSONObject() throws JSONException {
        // org.json drops a key whose value is null, so a missing name or uid leaves out that key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Name", name);
        jsonObject.put("UID", uid);
        return jsonObject;
    }

    /**
     * Returns the JSON object with the genre's uid
     *
     * @param uidFieldName The name of the JSON field for the uid
     * @return the JSON object
     * @throws JSONException if an JSON error occurred during operation
     */
    public JSONObject getJSONObject(final String uidFieldName) throws JSONException {
        // The caller picks the key name. A null uid yields an empty object.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(uidFieldName, this.uid);
        return jsonObject;
    }

    /**
     * Gets the name of the genre
     *
     * @return the name of the genre
     */
    @Override
    public String toString() {
        // May return null when no name is set.
        return name;
    }

}
