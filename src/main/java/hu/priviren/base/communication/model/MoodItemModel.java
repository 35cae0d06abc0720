/*
 * Models a mood that groups artists and genres, with user flags for liked, banned, playlist and
 * downloaded, plus an optional picture URL and bitmap. Instances travel between Android components
 * through Parcel, where writeToParcel and readFromParcel must keep the same field order. They also
 * go to JSON through getJSON, which sends only the identifier, the name and the two lists. clone
 * gives a copy with its own lists, so adding or removing entries on the copy leaves the source
 * untouched.
 */
package hu.priviren.base.communication.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UID, Name, AMI and GMI are the JSON keys written by getJSON.
 */
public class MoodItemModel extends ModelBase implements Parcelable, Cloneable {
	
	final String UID = "UID";
	final String AMI = "ArtistMoodItems";
	final String GMI = "GenreMoodItems";
	
	private String externalUID;
	private String moodPictureUrl;
	private Bitmap moodBitmap;
	private ArrayList<ArtistModel> artists;
	private ArrayList<GenreModel> genres;
	private boolean liked;
	private boolean banned;
	private boolean playlistMood;
	private boolean isDownloaded;
	
	@Override
	public MoodItemModel clone() {
		// The artist and genre lists must be non-null here, because the ArrayList copy constructor
		// throws on null. The copies are shallow, so the elements are shared with the source. The
		// clone starts with no bitmap and with isDownloaded false.
		MoodItemModel clone = new MoodItemModel(uid, name);
		clone.setMoodPictureUrl(moodPictureUrl);
		clone.setExternalUID(externalUID);
		clone.setArtists(new ArrayList<ArtistModel>(artists));
		clone.setGenres(new ArrayList<GenreModel>(genres));
		clone.setChecked(checked);
		clone.setLiked(liked);
		clone.setBanned(banned);
		clone.setPlaylistMood(playlistMood);
		return clone;
	}
	
	public MoodItemModel() {
	}
	
	public MoodItemModel(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public String getExternalUID() {
		return externalUID;
	}

	public void setExternalUID(String externalUID) {
		this.externalUID = externalUID;
	}

	public String getMoodPictureUrl() {
		return moodPictureUrl;
	}

	public void setMoodPictureUrl(String moodPictureUrl) {
		this.moodPictureUrl = moodPictureUrl;
	}

	public Bitmap getMoodBitmap() {
		return moodBitmap;
	}

	public void setMoodBitmap(Bitmap moodBitmap) {
		this.moodBitmap = moodBitmap;
	}

	public void setArtists(ArrayList<ArtistModel> artists) {
		this.artists = artists;
	}
	
	public ArrayList<ArtistModel> getArtists() {
		return artists;
	}
	
	public String getArtistName(int i) {
        return artists.get(i).name;
	}
	
	public String getGenreName(int i) {
		return genres.get(i).name;
	}
	
	/**
	 * The Boolean is unboxed into a primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public void setLiked(Boolean liked) {
		this.liked = liked;
	}
	
	public Boolean getLiked() {
		return liked;
	}
	
	public void setBanned(Boolean banned) {
		this.banned = banned;
	}
	
	public Boolean getBanned() {
		return banned;
	}
    
    public String getFormattedArtists() {
    	return getFormattedArtists(", ");
    }
    
    /**
     * Each artist's string form is followed by the delimiter, and the trailing delimiter is then
     * cut at its last index. For example, artists A and B with ", " build "A, B, ", which becomes
     * "A, B". The result is null when artists is null or empty.
     */
    public String getFormattedArtists(String delimiter) {
    	StringBuilder b = new StringBuilder();
    	if (artists != null) {
	        for (ArtistModel artist : artists) {
	        	b.append(artist + delimiter);
	        }
	        if (b.length() > 0) {
	        	return b.substring(0, b.lastIndexOf(delimiter));
	        }
    	}
        return null;
    }

	public void setGenres(ArrayList<GenreModel> genres) {
		this.genres = genres;
	}
	
	public ArrayList<GenreModel> getGenres() {
		return genres;
	}
	
	public boolean isPlaylistMood() {
		return playlistMood;
	}

	public void setPlaylistMood(boolean playlistMood) {
		this.playlistMood = playlistMood;
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public MoodItemModel(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Both lists must be non-null, since iterating a null list throws outside the try block. A
	 * JSONException makes the method return null rather than a partly filled object.
	 */
	public JSONObject getJSON() {
        
		JSONObject jsonObject = new JSONObject();
		
		try {
        	
        	JSONArray artistArray = new JSONArray();
        	for (ArtistModel  artist : artists) {
                artistArray.put(artist.getJSONObject(NamedEntityModel.ARTISTUID));
            }
        	
        	JSONArray genreArray = new JSONArray();
        	for (GenreModel genre : genres) {
        		genreArray.put(genre.getJSONObject(NamedEntityModel.GENREUID));
        	}
        	
        	jsonObject.put(UID, uid);
        	jsonObject.put("Name", name);
        	jsonObject.put(AMI, artistArray);
        	jsonObject.put(GMI, genreArray);
            
        } catch (JSONException e) {
        	jsonObject = null;
        }
        
		return jsonObject;
		
	}
    
    public static final Parcelable.Creator<MoodItemModel> CREATOR = new Parcelable.Creator<MoodItemModel>() {
        public MoodItemModel createFromParcel(Parcel in) {
            return new MoodItemModel(in);
        }

        public MoodItemModel[] newArray(int size) {
            return new MoodItemModel[size];
        }
    };

	/**
	 * The field order here is the wire format and must match readFromParcel exactly. Null lists
	 * are written as empty lists, so the receiver always gets non-null lists. The bitmap is not
	 * written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
        dest.writeString(name);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(isDownloaded ? 1 : 0);
        dest.writeInt(playlistMood ? 1 : 0);
        dest.writeString(externalUID);
        dest.writeString(moodPictureUrl);
        dest.writeTypedList(artists == null ? new ArrayList<ArtistModel>() : artists);
        dest.writeTypedList(genres == null ? new ArrayList<GenreModel>() : genres);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(banned ? 1 : 0);
	}
	
	/**
	 * This reads the fields back in the same order writeToParcel used. Any stored int other than 1
	 * becomes false.
	 */
	private void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        checked = in.readInt() == 1 ? true : false;
        isDownloaded = in.readInt() == 1 ? true : false;
        playlistMood = in.readInt() == 1 ? true : false;
        externalUID = in.readString();
        moodPictureUrl = in.readString();
        artists = in.createTypedArrayList(ArtistModel.CREATOR);
        genres = in.createTypedArrayList(GenreModel.CREATOR);
        liked = in.readInt() == 1 ? true : false;
        banned = in.readInt() == 1 ? true : false;
    }
}
