package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.MoodItemModel;

import java.util.ArrayList;

/**
 * Success delivers three lists at once: featured albums, featured moods, then new albums.
 */
public interface GetHomeContentCallListener {
	void onGetHomeContentCallSuccess(ArrayList<AlbumModel> featuredAlbums, ArrayList<MoodItemModel> featuredMoods, ArrayList<AlbumModel> newAlbums);

	void onGetHomeContentCallError(String errorMessage);

}
