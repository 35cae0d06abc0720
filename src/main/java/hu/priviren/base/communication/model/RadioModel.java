/*
 * Holds a radio entry's uid, name, details URL and image URL, and carries them between Android
 * components as a Parcel. The CREATOR rebuilds instances through the Parcel constructor, which
 * calls readFromParcel. readFromParcel reads the four strings in the same order that writeToParcel
 * writes them: uid, name, detailsUrl, imageUrl. Equality is decided by uid, and the nested
 * comparator orders entries by name.
 */
package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class RadioModel extends ModelBase implements Parcelable {

    private String detailsUrl;
    private String imageUrl;

    public RadioModel(Parcel in) {
        readFromParcel(in);
    }

    public RadioModel(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public RadioModel(String uid, String name, String detailsUrl) {
        this.uid = uid;
        this.name = name;
        this.detailsUrl = detailsUrl;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        // The literal text "null" is stored as a real null, so getImageUrl returns null for both
        // an absent value and that string.
        this.imageUrl = imageUrl != null && imageUrl.equals("null") ? null : imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RadioModel> CREATOR = new Creator<RadioModel>() {
        public RadioModel createFromParcel(Parcel in) {
            return new RadioModel(in);
        }

        public RadioModel[] newArray(int size) {
            return new RadioModel[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(detailsUrl);
        dest.writeString(imageUrl);
    }

    private void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        detailsUrl = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        // Only the uid decides equality, so two entries with different names but the same uid are
        // equal; a receiver whose uid is null throws NullPointerException here.
        return o == this ||
                o instanceof RadioModel && getUid().equals(((RadioModel)o).getUid());
    }

    public static class ArtistComparable implements Comparator<RadioModel> {
        @Override
        public int compare(RadioModel lhs, RadioModel rhs) {
            // Orders by name, with the same instance short-circuiting to 0; a null name on either
            // side throws NullPointerException.
            return lhs == rhs ? 0 : lhs.getName().compareTo(rhs.getName());
        }
    }
}
