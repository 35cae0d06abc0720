/*
 * Home moods callback: the moods grouped as a list of lists, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.MoodItemModel;

import java.util.ArrayList;

public interface GetHomeMoodsCallListener {
	void onGetHomeMoodsCallSuccess(ArrayList<ArrayList<MoodItemModel>> featuredMoodGroups);

	void onGetHomeMoodsCallError(String errorMessage);
}
