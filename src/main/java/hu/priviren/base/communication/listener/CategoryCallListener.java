/*
 * Category callback: a list of CategoryItemModel entries on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.CategoryItemModel;

import java.util.ArrayList;

public interface CategoryCallListener {
	void categoryCallOnSuccess(ArrayList<CategoryItemModel> result);

	void categoryCallOnFailure(String errorMessage);
}
