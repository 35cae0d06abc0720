/*
 * Callback for featured playlists by genre UID: a PlaylistModel list, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.PlaylistModel;

import java.util.ArrayList;

public interface FeaturedPlaylistByGenreUidCallListener {
	void featuredPlaylistByGenreUidCallOnSuccess(
			ArrayList<PlaylistModel> playlists);

	void featuredPlaylistByGenreUidCallOnFailure(String errorMessage);
}
