package hu.priviren.base.communication.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Base class for model objects which contains track functionalities.
 * Describes common functionalities of track model objects.
 */
public abstract class BaseTrackModel<TArtistModel extends ArtistModel, TGenreModel extends GenreModel,
        TAlbumModel extends AlbumModel>
        extends ModelBase {

    /**
     * State of track for classes associated with player
     */
    public static enum TrackStatusEnum {
        /**
         * Every track starts as Unknown through the field initializer, whichever constructor is
         * used.
         */
        Unknown,
        Prev,
        Current,
        Next,
        Further,
    }

    /**
     * External uid
     */
    protected String externalUID;

    /**
     * Url of the image of this track.
     */
    protected String pictureUrl;

    /**
     * Downloaded image of this track.
     */
    protected Bitmap picture;

    /**
     * List of the artists of the track
     */
    protected ArrayList<TArtistModel> artists;

    /**
     * List of the genres of the track
     */
    protected ArrayList<TGenreModel> genres;

    /**
     * List of the albums of the track
     */
    protected ArrayList<TAlbumModel> albums;

    /**
     * Track status for cassified object
     */
    protected TrackStatusEnum status = TrackStatusEnum.Unknown;

    /**
     * State of the track (liked or not)
     */
    protected boolean liked;

    /**
     * State of the track (banned or not)
     */
    protected boolean banned;

    /**
     * BPM of track
     */
    protected int bpm;

    /**
     * Initiate an empty representation
     */
    public BaseTrackModel() {
    }

    /**
     * Initiate a full object
     *
     * @param uid        uid associated with this model's object
     * @param name       name of this track
     * @param pictureUrl url for this track image
     */
    public BaseTrackModel(String uid, String name, String pictureUrl) {
        // The empty constructor adds nothing; status is already Unknown from its initializer.
        this();
        this.uid = uid;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    /**
     * Initiate an object with some information
     *
     * @param trackId    uid associated with this model's object
     * @param trackTitle name of this track
     */
    public BaseTrackModel(String trackId, String trackTitle) {
        this();
        this.uid = trackId;
        this.name = trackTitle;
    }

    /**
     * Initiate an object with only an id
     *
     * @param id uid associated with this model's object
     */
    public BaseTrackModel(String id) {
        this();
        this.uid = id;
    }

    /**
     * Gets the external uid of the model
     *
     * @return the external uid of the model
     */
    public String getExternalUID() {
        return externalUID;
    }

    /**
     * Sets the external uid of the model
     *
     * @param externalUID the external uid of the model
     */
    public void setExternalUID(final String externalUID) {
        this.externalUID = externalUID;
    }

    /**
     * Sets the url of the image of this track.
     *
     * @param pictureUrl The url of the image of this track.
     */
    public void setPictureUrl(final String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Gets the url of the image of this track.
     *
     * @return the url of the image of this track.
     */
    public String getPictureUrl() {
        return this.pictureUrl;
    }

    /**
     * Sets the downloaded image of this track.
     *
     * @param picture The downloaded image of this track.
     */
    public void setPicture(final Bitmap picture) {
        this.picture = picture;
    }

    /**
     * Gets the downloaded image of this track.
     *
     * @return the downloaded image of this track.
     */
    public Bitmap getPicture() {
        return this.picture;
    }

    /**
     * Sets the albums of the track.
     *
     * @param albums The albums of the track.
     */
    public void setAlbums(final ArrayList<TAlbumModel> albums) {
        // Stores the caller's list itself, not a copy.
        this.albums = albums;
    }

    /**
     * Gets the albums of the track.
     *
     * @return the albums of the track.
     */
    public ArrayList<TAlbumModel> getAlbums() {
        return this.albums;
    }

    /**
     * Sets the artists of the track.
     *
     * @param artists The artists of the track.
     */
    public void setArtists(final ArrayList<TArtistModel> artists) {
        this.artists = artists;
    }

    /**
     * Gets the artists of the track. If the track doesn't contain any artists, the method returns null.
     *
     * @return the artists of the track.
     */
    public ArrayList<TArtistModel> getArtists() {
        return this.artists;
    }

    /**
     * Gets the artist name of the track.
     *
     * @return the artist name of the track.
     */
    public String getArtistName() {
        // Null only when artists is null. An empty list gives "", not null.
        if (artists == null) {
            return null;
        } else {
            // Example: artists "A" and "B" give "A,B", with no space. An artist with a null name
            // is appended as "null".
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < artists.size(); i++) {
                stringBuilder.append(artists.get(i).getName());
                // The separator goes only between names, never after the last one.
                if (i < artists.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Sets the genres of the track.
     *
     * @param genres The genres of the track.
     */
    public void setGenres(final ArrayList<TGenreModel> genres) {
        this.genres = genres;
    }

    /**
     * Gets the genres of the track.
     *
     * @return the genres of the track.
     */
    public ArrayList<TGenreModel> getGenres() {
        return genres;
    }

    /**
     * Sets status of this object
     *
     * @param status new status
     */
    public void setStatus(final TrackStatusEnum status) {
        // A null argument is stored as is, so getStatus can then return null instead of Unknown.
        this.status = status;
    }

    /**
     * Gets the status of this object
     *
     * @return status of this object
     */
    public TrackStatusEnum getStatus() {
        return this.status;
    }

    /**
     * Sets liked state of this object
     *
     * @param liked liked state of this object
     */
    public void setLiked(final boolean liked) {
        this.liked = liked;
    }

    /**
     * Gets the like state of this object
     *
     * @return like state of this object
     */
    public boolean isLiked() {
        return this.liked;
    }

    /**
     * Sets banned state of this object
     *
     * @param banned banned state of this object
     */
    public void setBanned(final boolean banned) {
        // Independent of liked; nothing here stops a track from being both liked and banned.
        this.banned = banned;
    }

    /**
     * Gets the banned state of this object
     *
     * @return banned state of this object
     */
    public boolean isBanned() {
        return this.banned;
    }

    /**
     * Sets the BPM of this object
     *
     * @param bpm bpm of this object
     */
    public void setBPM(final int bpm) {
        // 0 when never set; no range check is done.
        this.bpm = bpm;
    }

    /**
     * Gets the BPM of this object
     *
     * @return bpm of this object
     */
    public int getBPM() {
        return this.bpm;
    }

}
