/*
 * Album info callback: an AlbumModel on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.AlbumModel;

public interface AlbumInfoCallListener {
	void albumInfoCallOnSuccess(AlbumModel result);

	void albumInfoCallOnFailure(String errorMessage);
}
