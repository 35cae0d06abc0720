/*
 * Album track callback: a TrackModel list on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.TrackModel;

import java.util.ArrayList;

public interface AlbumTrackListListener {
	void albumTrackCallOnSuccess(ArrayList<TrackModel> tracks);
	void albumTrackCallOnFailure(String errorMessage);
}
