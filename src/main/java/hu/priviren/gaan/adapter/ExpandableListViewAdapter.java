/*
 * Backs an expandable list with a map from header strings to lists of models, copying the map's
 * entries into an array so that group positions follow the map's iteration order at the moment of
 * the copy. Group rows show the header and an arrow that follows the expansion state. Child rows
 * show the model's name and a delete button that is visible only in edit mode. At bind time each
 * delete button is tagged with its group and child position, and its click listener reads that tag
 * back to call remove. The add and remove methods change the lists the entries hold while holding
 * mLock, then refresh the view.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.MoodMainFragment;

import java.util.List;
import java.util.Map;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Caches the child row's views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ExpandableEditableItemHolderWithImage {

		public TextViewWithFont textView;

		public ImageButton deleteButton;
	}

	/**
	 * Carries a child's group and child index on its delete button, from getChildView to
	 * deleteButtonListener.
	 */
	public static class PositionType {

		private int groupPosition;

		private int childPosition;

		public PositionType(int groupPosition, int childPosition) {
			setGroupPosition(groupPosition);
			setChildPosition(childPosition);
		}

		public int getGroupPosition() {
			return groupPosition;
		}

		public void setGroupPosition(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		public int getChildPosition() {
			return childPosition;
		}

		public void setChildPosition(int childPosition) {
			this.childPosition = childPosition;
		}
	}

	/**
	 * Only contains, add, addAll and remove take this lock; the getters read entries without it.
	 */
	private final Object mLock = new Object();

	private Context context;

	private MoodMainFragment fragment;

	private final LayoutInflater inflater;

	/**
	 * Read on every child bind, so it controls the delete button's visibility and whether the row
	 * can take focus.
	 */
	private boolean isEditMode;

	/**
	 * A snapshot of the map's entries. Positions index this array, and the child lists are the
	 * objects that getValue returns.
	 */
	@SuppressWarnings("rawtypes")
	private Map.Entry<String, List<? extends ModelBase>>[] entries;

	/**
	 * This one listener is shared by all delete buttons; each button's tag is replaced on every
	 * bind, so the position it reads is from the latest bind of that row.
	 */
	private View.OnClickListener deleteButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PositionType type = (PositionType) v.getTag();
			remove(type.getGroupPosition(), type.getChildPosition());
		}
	};

	@SuppressWarnings("unchecked")
	public ExpandableListViewAdapter(Context theContext, Map<String, List<? extends ModelBase>> theMap) {
		super();
		context = theContext;
		inflater = LayoutInflater.from(theContext);
		// The array is sized by toArray from the entry set, so an empty map gives zero groups.
		entries = theMap.entrySet().toArray(new Map.Entry[0]);
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Refreshes the list so that rows already shown pick up the new delete-button visibility and
	 * focusability.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setData(Map<String, List<? extends ModelBase>> theMap) {
		// Only swaps the snapshot and does not call notifyDataSetChanged itself.
		entries = theMap.entrySet().toArray(new Map.Entry[0]);
	}

	public void setFragment(MoodMainFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * True when every group has zero children, and also when there are no groups at all. For
	 * example, with counts 0, 3, 0 the loop stops at group 1 and returns false.
	 */
	public boolean isChildrenEmpty() {
		boolean result = true;
		for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {
			// Once result becomes false the loop breaks, so each pass only tests whether the
			// current group is empty.
			result = (result) && (getChildrenCount(groupPosition) == 0) ? true : false;
			if (!result) {
				break;
			}
		}
		return result;
	}

	@Override
	public ModelBase getChild(int groupPosition, int childPosition) {
		List<? extends ModelBase> childList = entries[groupPosition].getValue();
		return childList.get(childPosition);
	}

	public List<? extends ModelBase> getChildList(int groupPosition) {
		List<? extends ModelBase> childList = entries[groupPosition].getValue();
		return childList;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are their positions, so after a removal the rows that follow take over the ids
		// of the rows before them.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<? extends ModelBase> childList = entries[groupPosition].getValue();
		int childCount = childList.size();
		return childCount;
	}

	@SuppressWarnings("unchecked")
	public boolean contains(int groupPosition, @SuppressWarnings("rawtypes") ModelBase item) {
		boolean contains = false;
		if (entries != null) {
			synchronized (mLock) {
				List<ModelBase> childList = (List<ModelBase>) entries[groupPosition].getValue();
				contains = childList.contains(item);
			}
		}
		return contains;
	}

	/**
	 * Appends to the group's own list while holding the lock, then refreshes. With entries null it
	 * does nothing.
	 */
	public <T extends ModelBase> void add(int groupPosition, T item, Class<T> type) {
		if (entries != null) {
			synchronized (mLock) {
				@SuppressWarnings("unchecked")
				List<T> childList = (List<T>) entries[groupPosition].getValue();
				childList.add(item);
				notifyDataSetChanged();
			}
		}
	}

	public <T extends ModelBase> void addAll(int groupPosition, List<T> items, Class<T> type) {
		if (entries != null) {
			synchronized (mLock) {
				@SuppressWarnings("unchecked")
				List<T> childList = (List<T>) entries[groupPosition].getValue();
				childList.addAll(items);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Deletes by child index, so the row tagged with index 1 removes the list's second element
	 * whatever it holds at that moment.
	 */
	public void remove(int groupPosition, int childPosition) {
		if (entries != null) {
			synchronized (mLock) {
				// When no fragment is set, nothing is removed, but the list is still refreshed.
				if (fragment != null) {
					@SuppressWarnings("unchecked")
					List<ModelBase> childList = (List<ModelBase>) entries[groupPosition].getValue();
					childList.remove(childPosition);
					fragment.removeMoodItem();
				}
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
		ExpandableEditableItemHolderWithImage itemHolder = null;
		// Inflates a new row and builds its holder only when there is no row to recycle. A
		// recycled row brings its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.editradio_item, parent, false);
			itemHolder = new ExpandableEditableItemHolderWithImage();
			itemHolder.textView = (TextViewWithFont) convertView.findViewById(R.id.TextView1);
			itemHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.deleteImageButton);
			itemHolder.deleteButton.setOnClickListener(deleteButtonListener);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ExpandableEditableItemHolderWithImage) convertView.getTag();
		}

		ModelBase item = getChild(groupPosition, childPosition);
		itemHolder.textView.setText(item.getName());
		// The tag is replaced on every bind because recycled rows move between positions.
		itemHolder.deleteButton.setTag(new PositionType(groupPosition, childPosition));
		if (isEditMode) {
			itemHolder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			itemHolder.deleteButton.setVisibility(View.GONE);
		}
		// The row takes focus only in edit mode.
		convertView.setFocusable(isEditMode);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public String getGroup(int groupPosition) {
		return entries[groupPosition].getKey();
	}

	/**
	 * Compares headers with equals and returns -1 when no group matches. A null key never matches,
	 * and a null header would throw.
	 */
	public int getGroupPosition(String key) {
		for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {
			String group = getGroup(groupPosition);
			if (group.equals(key)) {
				return groupPosition;
			}
		}
		return -1;
	}

	@Override
	public int getGroupCount() {
		int groupCount = entries.length;
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View theConvertView, ViewGroup parent) {
		View resultView = theConvertView;
		ViewHolder holder;
		if (resultView == null) {
			// Inflated with no parent, unlike child rows, so layout params from the root of the
			// header layout are not applied.
			resultView = inflater.inflate(R.layout.editradio_header_item, null);
			holder = new ViewHolder();
			holder.headerTextView = (TextViewWithFont) resultView.findViewById(R.id.headerTextView);
			holder.imageView = (ImageView) resultView.findViewById(R.id.imageView);
			resultView.setTag(holder);
		} else {
			holder = (ViewHolder) resultView.getTag();
		}
		String item = getGroup(groupPosition);
		holder.headerTextView.setText(item);
		// The arrow follows the isExpanded flag that the list passes in, not any state held by the
		// adapter.
		if (isExpanded) {
			holder.imageView.setImageResource(R.drawable.down_arrow);
		} else {
			holder.imageView.setImageResource(R.drawable.menu_arrow);
		}
		return resultView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// For group view holding
	private static class ViewHolder {
		TextViewWithFont headerTextView;
		ImageView imageView;
	}

}
