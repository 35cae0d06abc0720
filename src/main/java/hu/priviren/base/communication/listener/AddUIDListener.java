/*
 * Callback pair that delivers an ArtistModel or GenreModel list on success; neither method reports
 * a failure.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;

import java.util.ArrayList;

public interface AddUIDListener {
	void AddArtistUIDListenerOnSuccess(ArrayList<ArtistModel> result);
	void AddGenreUIDListenerOnSuccess(ArrayList<GenreModel> result);
}
