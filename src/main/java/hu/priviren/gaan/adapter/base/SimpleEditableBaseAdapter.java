/*
 * Adds edit mode and check-box selection to the base adapter. Row check boxes report through
 * checkBoxListener, which updates the item's checked flag and tells the IEditListener whether any
 * item is selected. Bulk operations run under mLock and then call notifyDataSetChanged. Query
 * methods turn the checked flags into lists of items, uids or positions.
 */
package hu.priviren.gaan.adapter.base;

import android.content.Context;
import android.widget.CompoundButton;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.listener.IEditListener;

import java.util.ArrayList;

public abstract class SimpleEditableBaseAdapter<T extends ModelBase> extends
		SimpleBaseAdapter<T> {

	protected boolean isEditMode;
	protected boolean isUserAction;
	protected IEditListener fragment;

	protected final Object mLock = new Object();

	/**
	 * Subclass getView methods must set each check box's tag to its row position before attaching
	 * this listener. The listener unboxes the tag, updates that item, enables or disables the
	 * selection menu, and then calls makeSelection.
	 */
	protected CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean value) {
			int position = (Integer) checkbox.getTag();
			final T item = data.get(position);
			item.setChecked(value);

			if (isSelectedItem())
				fragment.enableSeletedMenu();
			else
				fragment.disableSeletedMenu();

			fragment.makeSelection();
		}
	};

	public SimpleEditableBaseAdapter(Context context, ArrayList<T> data,
			IEditListener fragment) {
		super(context, data);
		this.fragment = fragment;
		this.isUserAction = true;
	}

	public void remove(int position) {
		if (data != null) {
			synchronized (mLock) {
				data.remove(position);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removal iterates over the snapshot from getSeletedItem, not over data itself, so removing
	 * from data during the loop does not break the iteration.
	 */
	public void removeSelected() {
		if (data != null) {
			synchronized (mLock) {
				for (T item : getSeletedItem()) {
					data.remove(item);
				}
				notifyDataSetChanged();
			}
		}
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}

	/**
	 * The selection menu is enabled even when data is empty. Rows are rebound with the listener
	 * detached, so checking each box does not call back per row.
	 */
	public void selectAll() {
		if (data != null) {
			synchronized (mLock) {
				for (T s : data) {
					s.setChecked(true);
				}
				isUserAction = false;
				notifyDataSetChanged();
				isUserAction = true;
				fragment.enableSeletedMenu();
			}
		}
	}

	/**
	 * Mirrors selectAll: every item is unchecked and the menu is disabled without per-row
	 * callbacks.
	 */
	public void unSelectAll() {
		if (data != null) {
			synchronized (mLock) {
				for (T s : data) {
					s.setChecked(false);
				}
				isUserAction = false;
				notifyDataSetChanged();
				isUserAction = true;
				fragment.disableSeletedMenu();
			}
		}
	}

	public boolean isSelectedItem() {
		boolean result = false;
		if (data != null) {
			for (T s : data) {
				if (s.isChecked()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Unlike isSelectedItem, this and the following queries need data to be non-null.
	 */
	public ArrayList<String> getSeletedItemUid() {
		ArrayList<String> result = new ArrayList<String>();
		for (T s : data) {
			if (s.isChecked())
				result.add(s.getUid());
		}
		return result;
	}

	public ArrayList<String> getUnSeletedItemUid() {
		ArrayList<String> result = new ArrayList<String>();
		for (T s : data) {
			if (!s.isChecked())
				result.add(s.getUid());
		}
		return result;
	}

	public ArrayList<T> getSeletedItem() {
		ArrayList<T> result = new ArrayList<T>();
		for (T s : data) {
			if (s.isChecked())
				result.add(s);
		}
		return result;
	}

	/**
	 * Returns positions, not uids: with rows 0 and 2 of three checked, the result is [0, 2].
	 */
	public ArrayList<Integer> getSeletedItemId() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isChecked())
				result.add(i);
		}
		return result;
	}
}
