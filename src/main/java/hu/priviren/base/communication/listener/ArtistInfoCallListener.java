/*
 * Artist info callback: an ArtistModel on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.ArtistModel;

public interface ArtistInfoCallListener {
	void artistInfoCallOnSuccess(ArtistModel result);

	void artistInfoCallOnFailure(String errorMessage);
}
