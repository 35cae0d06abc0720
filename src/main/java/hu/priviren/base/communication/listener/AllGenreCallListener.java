/*
 * Callback that delivers the full GenreModel list on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.GenreModel;

import java.util.ArrayList;

public interface AllGenreCallListener {
	void allGenreCallOnSuccess(ArrayList<GenreModel> result);

	void allGenreCallOnFailure(String errorMessage);
}
