/*
 * Callback for featured playlist genres and categories: NamedEntityModel items, or an error
 * message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.NamedEntityModel;

import java.util.ArrayList;

public interface FeaturedPlaylistGenreCategoryCallListener {
	void featuredPlaylistGenreCategoryCallOnSuccess(ArrayList<NamedEntityModel> result);

	void featuredPlaylistGenreCategoryCallOnFailure(String errorMessage);
}
