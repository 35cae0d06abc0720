package hu.priviren.base.communication.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for model objects which contains playlist functionalities.
 * Describes common functionalities of playlist model objects.
 */
public abstract class BasePlaylistModel<TArtistModel extends ArtistModel, TGenreModel extends GenreModel,
        TAlbumModel extends AlbumModel,
        TTrackModel extends BaseTrackModel<TArtistModel, TGenreModel, TAlbumModel>>
        extends ModelBase {

    /**
     * Date information about the playlist
     */
    protected String dateAt;

    /**
     * Imageurl for the playlist. For visualisation.
     * Or it may be null.
     */
    protected String imageUrl;

    /**
     * The owner id of the playlist.
     */
    protected String ownerUID;

    /**
     * Description of the playlist
     */
    protected String description;

    /**
     * List of the tracks of the playlist
     */
    protected ArrayList<TTrackModel> tracks;

    /**
     * Downloaded image of the playlist. For visualisation.
     * Or it may be null.
     */
    protected Bitmap image;


    /**
     * Constant for JSON parameter
     */
    private final String UID = "UID";
    /**
     * Constant for JSON parameter
     */
    private final String NAME = "Name";
    /**
     * Constant for JSON parameter
     */
    private final String PLAYLISTITEM = "PlaylistItems";

    /**
     * Sets the date information of the playlist.
     *
     * @param dateAt The date information of the playlist.
     */
    public void setDateAt(final String dateAt) {
        // Stored as given; no date parsing or validation happens here.
        this.dateAt = dateAt;
    }

    /**
     * Sets the tracks of the playlist.
     *
     * @param tracks The tracks of the playlist.
     */
    public void setTracks(final ArrayList<TTrackModel> tracks) {
        // Stores the caller's list itself; getJSON later reads whatever it holds then.
        this.tracks = tracks;
    }

    /**
     * Gets the tracks of the playlist.
     *
     * @return the tracks of the playlist.
     */
    public ArrayList<TTrackModel> getTracks() {
        return tracks;
    }

    /**
     * Gets the imageUrl of the playlist cover. Or it may be null.
     *
     * @return the imageUrl of the playlist cover.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets the imageUrl of the cover of the playlist.
     *
     * @param imageUrl The imageUrl of the cover of the playlist.
     */
    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Gets the owner id of the playlist.
     *
     * @return the owner id of the playlist.
     */
    public String getOwnerUID() {
        return ownerUID;
    }


    /**
     * Sets the owner id of the playlist.
     *
     * @param ownerUID The id of the owner of the playlist.
     */
    public void setOwnerUID(final String ownerUID) {
        this.ownerUID = ownerUID;
    }

    /**
     * Gets the image of the playlist cover. Or it may be null.
     *
     * @return the image of the playlist cover.
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * Sets the image of the cover of the playlist.
     *
     * @param image The image of the cover of the playlist.
     */
    public void setImage(final Bitmap image) {
        this.image = image;
    }

    /**
     * Gets JSON data of a playlist model object
     *
     * @return playlist JSON object
     */
    public JSONObject getJSON() {
        // Example: uid "p1", name "Mix" and tracks t1, t2 give
        // {"UID":"p1","Name":"Mix","PlaylistItems":[{"UID":"t1"},{"UID":"t2"}]}.
        JSONObject returnValue = new JSONObject();
        try {
            returnValue.put(UID, uid);
            returnValue.put(NAME, name);

            // With null tracks the "PlaylistItems" key is left out. An empty list gives an empty
            // array.
            if (tracks != null) {
                JSONArray array = new JSONArray();
                // A null element throws NullPointerException, which is not caught here.
                for (TTrackModel item : tracks) {
                    JSONObject trackJson = new JSONObject();
                    // Only the track uid is sent; other track data is not part of the playlist
                    // JSON.
                    trackJson.put(UID, item.getUid());
                    array.put(trackJson);
                }
                returnValue.put(PLAYLISTITEM, array);
            }

        } catch (JSONException e) {
            // Callers must handle a null result, not a partly filled object.
            returnValue = null;
        }

        return returnValue;
    }

    /**
     * Gets the date information of the playlist
     *
     * @return the date information as a string
     */
    public String getDateAt() {
        return dateAt;
    }

    /**
     * Gets the description of the playlist
     *
     * @return a string of description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the playlist
     *
     * @param description a string of description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Gets the name of the playlist
     *
     * @return the name of the playlist
     */
    @Override
    public String toString() {
        // May return null when no name is set.
        return name;
    }

}
