/*
 * Featured playlist callback: a PlaylistModel list on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.PlaylistModel;

import java.util.ArrayList;

public interface FeaturedPlaylistCallListener {
	void featuredPlaylistCallOnSuccess(
			ArrayList<PlaylistModel> playlists);

	void featuredPlaylistCallOnFailure(String errorMessage);
}
