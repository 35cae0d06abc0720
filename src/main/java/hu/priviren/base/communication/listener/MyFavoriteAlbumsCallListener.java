/*
 * Favourite albums callback: an AlbumModel list on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.AlbumModel;

import java.util.ArrayList;

public interface MyFavoriteAlbumsCallListener {
	void myFavoriteAlbumsCallOnSuccess(ArrayList<AlbumModel> result);
	void myFavoriteAlbumsCallOnFailure(String errorMessage);
}
