/*
 * Parcelable playlist whose fields are all inherited from the generic BasePlaylistModel base; this
 * class adds only the parcel round trip. writeToParcel and readFromParcel must list uid, name,
 * image url, owner, description, date and tracks in the same order.
 */
package hu.priviren.base.communication.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains playlist information: featured playlists and the user's own playlists.
 */
public class PlaylistModel extends BasePlaylistModel<ArtistModel, GenreModel, AlbumModel, PlaylistTrackModel> implements Parcelable {

    public static final Creator<PlaylistModel> CREATOR = new Creator<PlaylistModel>() {
        public PlaylistModel createFromParcel(Parcel source) {
            return new PlaylistModel(source);
        }

        public PlaylistModel[] newArray(int size) {
            return new PlaylistModel[size];
        }
    };

    public PlaylistModel() {
    }

    public PlaylistModel(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null tracks travel as a flag and stay null: getJSON leaves PlaylistItems out only then.
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(ownerUID);
        dest.writeString(description);
        dest.writeString(dateAt);
        // Example: null tracks writes 0 and no list, and readFromParcel reads 0 and sets tracks to
        // null. An empty list writes 1 and then a zero-length list, so it comes back empty.
        dest.writeInt(tracks == null ? 0 : 1);
        if (tracks != null) {
            dest.writeTypedList(tracks);
        }
    }

    protected void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        ownerUID = in.readString();
        description = in.readString();
        dateAt = in.readString();
        tracks = in.readInt() == 1 ? in.createTypedArrayList(PlaylistTrackModel.CREATOR) : null;
    }
}
