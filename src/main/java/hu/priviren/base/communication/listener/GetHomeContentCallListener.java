package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.MoodItemModel;

import java.util.ArrayList;

/**
 * Success delivers three lists at once: new albums, editorial moods, then popular albums.
 */
public interface GetHomeContentCallListener {
	void onGetHomeContentCallSuccess(ArrayList<AlbumModel> newAlbums, ArrayList<MoodItemModel> editorialMoods, ArrayList<AlbumModel> popularAlbums);

	void onGetHomeContentCallError(String errorMessage);

}
