/*
 * Featured mood callback: a MoodItemModel list on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.MoodItemModel;

import java.util.ArrayList;

public interface FeaturedMoodCallListener {
	void featuredMoodCallOnSuccess(ArrayList<MoodItemModel> result);

	void featuredMoodCallOnFailure(String errorMessage);
}
