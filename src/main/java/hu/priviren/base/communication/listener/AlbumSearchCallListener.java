/*
 * Album search callback: a NamedEntityModel list on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.NamedEntityModel;

import java.util.ArrayList;

public interface AlbumSearchCallListener {
	void albumSearchCallOnSuccess(ArrayList<NamedEntityModel> result);

	void albumSearchCallOnFailure(String errorMessage);
}
