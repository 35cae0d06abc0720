/*
 * Callback for featured playlists by category UID: a PlaylistModel list, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.PlaylistModel;

import java.util.ArrayList;

public interface FeaturedPlaylistByCategoryUidCallListener {
	void featuredPlaylistByCategoryUidCallOnSuccess(
			ArrayList<PlaylistModel> playlists);

	void featuredPlaylistByCategoryUidCallOnFailure(String errorMessage);
}
