/*
 * Callback that delivers ModelBasePictureModel items on success, or an error message on error.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.ModelBasePictureModel;

import java.util.ArrayList;

public interface ModelBasePictureCallListener {
	void modelBasePictureCallListenerOnSuccess(ArrayList<ModelBasePictureModel> result);
	void modelBasePictureCallListenerOnError(String errorMessage);
}
