/*
 * Maps server JSON into PlaylistModel objects. getPlaylistsFromJSON handles an array of playlists
 * and getPlaylistFromJSON a single one; both apply the same field mapping and hand each track to
 * MoodEngineBase.getPlaylistTrackModel. UID and Name are required, so a missing one throws
 * JSONException, while ImageURL and Tracks are optional.
 */
package hu.priviren.base.communication.helper;

import hu.priviren.base.communication.MoodEngineBase;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.PlaylistTrackModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistHelper {
	



	public static ArrayList<PlaylistModel> getPlaylistsFromJSON(JSONArray json) throws JSONException{
		// Capacity is preset to the array length, and the result keeps the input order.
		ArrayList<PlaylistModel> result = new ArrayList<PlaylistModel>(json.length());
		for (int i=0;i<json.length();i++){
            JSONObject jsonObj = json.getJSONObject(i);
            PlaylistModel item = new PlaylistModel();
            item.setUid(jsonObj.getString("UID"));
            item.setName(jsonObj.getString("Name"));
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // leaves the image URL unset.
            if (!jsonObj.isNull("ImageURL"))
                item.setImageUrl(jsonObj.getString("ImageURL"));

            // Without a Tracks key, setTracks is never called, so the playlist keeps whatever
            // track list PlaylistModel starts with.
            if (!jsonObj.isNull("Tracks")) {
                JSONArray tracksJSON = jsonObj.getJSONArray("Tracks");
                // Parse playlist tracks
                ArrayList<PlaylistTrackModel> trackList = new ArrayList<PlaylistTrackModel>(tracksJSON.length());
                for (int l = 0; l < tracksJSON.length(); l++) {
                    JSONObject inner_json = tracksJSON.getJSONObject(l);
                    // The second argument is a 1-based position, so the third track in the array
                    // gets 3.
                    PlaylistTrackModel trackModel = MoodEngineBase
                            .getPlaylistTrackModel(inner_json, (l + 1));
                    trackList.add(trackModel);
                }
                item.setTracks(trackList);
            }

            result.add(item);
        }	
		return result;
	}

    public static PlaylistModel getPlaylistFromJSON(JSONObject jsonObj) throws JSONException{
		PlaylistModel result = new PlaylistModel();
		
		result.setUid(jsonObj.getString("UID"));

		result.setName(jsonObj.getString("Name"));

		if (!jsonObj.isNull("ImageURL"))
			result.setImageUrl(jsonObj.getString("ImageURL"));

        // Same track parsing as in the array version, so a change to the track mapping has to be
        // made in both places.
        if (!jsonObj.isNull("Tracks")) {
            JSONArray tracksJSON = jsonObj.getJSONArray("Tracks");
            // Parse playlist tracks
            ArrayList<PlaylistTrackModel> trackList = new ArrayList<PlaylistTrackModel>(tracksJSON.length());
            for (int l = 0; l < tracksJSON.length(); l++) {
                JSONObject inner_json = tracksJSON.getJSONObject(l);
                PlaylistTrackModel trackModel = MoodEngineBase
                        .getPlaylistTrackModel(inner_json, (l + 1));
                trackList.add(trackModel);
            }
            result.setTracks(trackList);
        }

		return result;
	}
}
