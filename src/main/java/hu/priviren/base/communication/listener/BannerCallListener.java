/*
 * Banner callback: a List of BannerDataModel on success, or an error message.
 */
package hu.priviren.base.communication.listener;

import hu.priviren.base.communication.model.BannerDataModel;

import java.util.List;

public interface BannerCallListener {
	void bannerCallOnSuccess(List<BannerDataModel> result);

	void bannerCallOnFailure(String errorMessage);
}
