package hu.priviren.gaan.fragment;

import hu.priviren.base.communication.model.ModelBase;

import java.util.ArrayList;

/**
 * Shared shape of the favourites grids. currentPosition holds the last tapped grid position.
 */
public abstract class FavoriteBaseListsFragment<T extends ModelBase> extends
		BaseMainFragment {

	protected int currentPosition;

	protected abstract void openFavouriteDetail(ModelBase item);

	public abstract void refresh();

	public abstract void initAdapter(ArrayList<T> data);

	/**
	 * As a tab of FavoritesPagerFragment, the pager's title stays in the action bar.
	 */
	@Override
	public void setActionBarTitle(String actionBarTitle) {
		if (getParentFragment() == null) {
			super.setActionBarTitle(actionBarTitle);
		}
	}

}
