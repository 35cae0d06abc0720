package hu.priviren.base.communication.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Base class for model objects which contains album functionalities.
 * Describes common functionalities of album model objects.
 */
public abstract class BaseAlbumModel<TArtistModel extends ArtistModel, TGenreModel extends GenreModel,
        TAlbumModel extends AlbumModel,
        TTrackModel extends BaseTrackModel<TArtistModel, TGenreModel, TAlbumModel>>
        extends ModelBase {

    /**
     * The imageUrl of the albumcover. Or it may be null.
     */
    protected String imageUrl;

    /**
     * External uid
     */
    protected String externalUid;

    /**
     * List of the artists of the album
     */
    protected ArrayList<TArtistModel> artists;

    /**
     * List of the genres of the album
     */
    protected ArrayList<TGenreModel> genres;

    /**
     * List of the tracks of the album
     */
    protected ArrayList<TTrackModel> tracks;

    /**
     * The downloaded image of the album. Or it may be null.
     */
    protected Bitmap image;

    /**
     * If the album is liked or not.
     */
    protected boolean liked;

    /**
     * Number of tracks of the album
     */
    protected int numberOfTracks;

    /**
     * Relase year of the album
     */
    protected int releaseYear;

    /**
     * Sets the artists of the album.
     *
     * @param artists The artists of the album.
     */
    public void setArtists(final ArrayList<TArtistModel> artists) {
        // Stores the caller's list itself, not a copy. Later changes to that list show up in this
        // album.
        this.artists = artists;
    }

    /**
     * Gets the artists of the album. If the album doesn't contain any artists, the method returns null.
     *
     * @return the artists of the album.
     */
    public ArrayList<TArtistModel> getArtists() {
        // Returns the stored list, so changes made by the caller change this album. It is null
        // when never set.
        return artists;
    }

    /**
     * Sets the genres of the album.
     *
     * @param genres The genres of the album.
     */
    public void setGenres(final ArrayList<TGenreModel> genres) {
        this.genres = genres;
    }

    /**
     * Gets the genres of the album.
     *
     * @return the genres of the album.
     */
    public ArrayList<TGenreModel> getGenres() {
        // Null when never set; the list is shared, not copied.
        return this.genres;
    }

    /**
     * Sets the tracks of the album.
     *
     * @param tracks The tracks of the album.
     */
    public void setTracks(final ArrayList<TTrackModel> tracks) {
        // The bound on TTrackModel makes the track's artist, genre and album types match this
        // album's.
        this.tracks = tracks;
    }

    /**
     * Gets the tracks of the album.
     *
     * @return the tracks of the album.
     */
    public ArrayList<TTrackModel> getTracks() {
        return this.tracks;
    }

    /**
     * Gets the imageUrl of the albumcover. Or it may be null.
     *
     * @return the imageUrl of the albumcover.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets the imageUrl of the cover of the album.
     *
     * @param imageUrl The imageUrl of the cover of the album.
     */
    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Gets the image of the album cover. Or it may be null.
     *
     * @return the image of the album cover.
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * Sets the image of the cover of the album.
     *
     * @param image The image of the cover of the album.
     */
    public void setImage(final Bitmap image) {
        this.image = image;
    }

    /**
     * Sets the liked state of the album.
     *
     * @param liked state of the album.
     */
    public void setLiked(final boolean liked) {
        this.liked = liked;
    }

    /**
     * Gets the liked state of the album.
     *
     * @return the liked state of the album.
     */
    public boolean getLiked() {
        // False until setLiked is called.
        return liked;
    }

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
    public void setExternalUid(final String externalUid) {
        this.externalUid = externalUid;
    }

    /**
     * Gets the release year
     *
     * @return the release year
     */
    public int getReleaseYear() {
        // 0 when never set; no range check is done.
        return releaseYear;
    }

    /**
     * Sets the release year
     *
     * @param releaseYear the release year
     */
    public void setReleaseYear(int releaseYear) {
        this.releaseYear = releaseYear;
    }

    /**
     * Gets the number of tracks
     *
     * @return the number of tracks
     */
    public int getNumberOfTracks() {
        // Kept apart from tracks and not updated by setTracks, so it can differ from
        // tracks.size().
        return numberOfTracks;
    }

    /**
     * Sets the number of tracks
     *
     * @param numberOfTracks the number of tracks
     */
    public void setNumberOfTracks(int numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    /**
     * Gets the name of the album
     *
     * @return the name of the album
     */
    @Override
    public String toString() {
        // May return null when no name is set; string concatenation then shows "null".
        return name;
    }


}
