/*
 * Featured playlist track callback: a single PlaylistModel on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.PlaylistModel;

public interface FeaturedPlaylistTrackListener {
	void featuredPlaylistTrackCallOnSuccess(PlaylistModel result);

	void featuredPlaylistTrackCallOnFailure(String errorMessage);
}
