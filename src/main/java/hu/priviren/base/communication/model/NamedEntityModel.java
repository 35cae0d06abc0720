/*
 * Represents a named entity, such as an artist or a genre, with an identifier, a name, an external
 * identifier, an image and liked and banned flags. It can be built from a JSON object with
 * createNamedEntity and turned back into JSON as a positional array or as a keyed object. It can
 * also be passed through a Parcel. Equality depends only on the identifier.
 */
package hu.priviren.base.communication.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NamedEntityModel extends ModelBase implements Parcelable {
	
	/**
	 * These are JSON keys: EXTERNALUID is written by getJSONObject, and the other two are passed
	 * by MoodItemModel when it serializes its artists and genres.
	 */
	public static final String EXTERNALUID = "ExternalUid";
	public static final String ARTISTUID = "ArtistUID";
	public static final String GENREUID = "GenreUID";

	private String externalUID;
	private String imageUrl;
	private Bitmap image = null;
	private boolean liked;
	private boolean banned;
	
	private List<AlbumModel> albums;
	
	public NamedEntityModel() {
		
	}
	
	public NamedEntityModel(String name) {
		this.name = name;
		this.externalUID = null;
		this.image = null;
	}
	
	/**
	 * A null argument leaves that field unassigned here rather than overwriting it.
	 */
	public NamedEntityModel(String uid, String name, String externalUID) {
		if (uid != null) {
			this.uid = uid;
		}
		if (name != null) {
			this.name = name;
		}
		if (externalUID != null) {
			this.externalUID = externalUID;
		}
		this.image = null;
	}
	
	public NamedEntityModel(String uid, String name) {
		this.uid = uid;
		if (name != null) {
			this.name = name;
		}
		this.externalUID = null;
		this.image = null;
	}
	
	public NamedEntityModel(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * The order is fixed by position: index 0 is the uid, index 1 the name and index 2 the
	 * external UID.
	 */
	public JSONArray getJSONArray() throws JSONException {
		JSONArray json = new JSONArray();
		json.put(0, uid);
		json.put(1, name);
		json.put(2, externalUID);
		return json;
	}
	
	/**
	 * getString throws JSONException when UID or Name is missing. The method returns null when
	 * either value is empty, and it never reads an external UID.
	 */
	public static NamedEntityModel createNamedEntity(JSONObject jso) throws JSONException {
		
		return !jso.getString("UID").isEmpty() && !jso.getString("Name").isEmpty() ? 
				
				new NamedEntityModel(
					jso.getString("UID"),
					jso.getString("Name")) : null;
			
	}
	
	public String getExternalUID() {
		return externalUID;
	}

	public void setExternalUID(String externalUID) {
		this.externalUID = externalUID;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return this.imageUrl;
	}
	
	public String toString() {
    	return this.name;
    }
	
	public void setPicture(Bitmap image) {
        this.image = image;
    }
    
    public Bitmap getPicture() {
        return image;
    }
    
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
	
	public List<AlbumModel> getAlbums() {
		return albums;
	}

	public void setAlbums(List<AlbumModel> albums) {
		this.albums = albums;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<NamedEntityModel> CREATOR = new Parcelable.Creator<NamedEntityModel>() {
		
        public NamedEntityModel createFromParcel(Parcel in) {
            return new NamedEntityModel(in);
        }

        public NamedEntityModel[] newArray(int size) {
            return new NamedEntityModel[size];
        }
        
    };

	/**
	 * Only the identifiers, the image URL and the flags are sent. The bitmap and the albums are
	 * not written, so they are null after unparcelling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(externalUID);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(banned ? 1 : 0);
	}
	
	private void readFromParcel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        externalUID = in.readString();
        liked = in.readInt() == 1 ? true : false;
        banned = in.readInt() == 1 ? true : false;
    }
	
	/**
	 * Two entities are equal when they share a non-null uid, whatever their names. An entity with
	 * a null uid equals only itself.
	 */
	@Override
	public boolean equals(Object other) {
		return other == this ||
				(other instanceof NamedEntityModel && uid != null && uid.equals(((NamedEntityModel) other).getUid()));
	}
	
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Name", name);
		json.put("UID", uid);
		json.put(EXTERNALUID, externalUID);
		return json;
	}
	
}
