/*
 * Category model that round-trips through a parcel as two strings, uid first and then name.
 */
package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One category of featured moods or featured playlists: its uid and display name.
 */
public class CategoryItemModel extends ModelBase implements Parcelable {

    public static final Creator<CategoryItemModel> CREATOR = new Creator<CategoryItemModel>() {
        public CategoryItemModel createFromParcel(Parcel source) {
            return new CategoryItemModel(source);
        }

        public CategoryItemModel[] newArray(int size) {
            return new CategoryItemModel[size];
        }
    };

    public CategoryItemModel(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    /**
     * Reads uid before name to match writeToParcel; the inherited checked flag is not parceled, so
     * it comes back false.
     */
    public CategoryItemModel(Parcel source) {
        uid = source.readString();
        name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
    }
}
