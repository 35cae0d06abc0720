/*
 * Carries one search hit: uid, name, external id, image URL, lists of artists and albums, and a
 * decoded Bitmap. The model crosses Android components as a Parcel. writeToParcel and
 * readFromParcel must keep the same field order, because Parcel values are read back by position.
 */
package hu.priviren.base.communication.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchDataModel extends ModelBase implements Parcelable {
    public SearchDataModel() {

    }

    public SearchDataModel(Parcel in) {
        readFromParcel(in);
    }

    private String externalUID;
    private String imageUrl;
    private ArrayList<ArtistModel> artist;
    private ArrayList<AlbumModel> album;

    public String getExternalUID() {
        return externalUID;
    }

    public void setExternalUID(String externalUID) {
        this.externalUID = externalUID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<ArtistModel> getArtist() {
        return artist;
    }

    public void setArtist(ArrayList<ArtistModel> artist) {
        this.artist = artist;
    }

    public ArrayList<AlbumModel> getAlbum() {
        return album;
    }

    public void setAlbum(ArrayList<AlbumModel> album) {
        this.album = album;
    }

    /**
     * The Bitmap lives only in memory: writeToParcel never writes it, so an instance rebuilt from
     * a Parcel has a null image.
     */
    private Bitmap image;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchDataModel> CREATOR = new Creator<SearchDataModel>() {
        public SearchDataModel createFromParcel(Parcel in) {
            return new SearchDataModel(in);
        }

        public SearchDataModel[] newArray(int size) {
            return new SearchDataModel[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(externalUID);
        // Null lists are written as empty lists. After a round trip, createTypedArrayList
        // therefore returns an empty list, not null, for an artist or album list that was never
        // set.
        dest.writeTypedList(artist == null ? new ArrayList<ArtistModel>() : artist);
        dest.writeTypedList(album == null ? new ArrayList<AlbumModel>() : album);
        dest.writeString(imageUrl);
    }

    /**
     * Reads in write order: uid, name, externalUID, artists, albums, imageUrl. Reordering either
     * method shifts every later value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        externalUID = in.readString();
        artist = in.createTypedArrayList(ArtistModel.CREATOR);
        album = in.createTypedArrayList(AlbumModel.CREATOR);
        imageUrl = in.readString();
    }
}
