/*
 * Binds rows for a reorderable, selectable list of ModelBase items: a recycled or freshly inflated
 * row holds two text views, a check box and a move handle, cached in a holder kept as the row's
 * tag. Subclasses fill in the text through setDisplayData. The check box and move handle appear
 * only in edit mode, and check changes go to the shared checkBoxListener from
 * SimpleEditableBaseAdapter.
 */
package hu.priviren.gaan.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.holder.DraggableAndEditableItemHolder;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.listener.IEditListener;

import java.util.ArrayList;

public abstract class DraggableAndEditableModelBaseAdapter<T extends ModelBase> extends
		SimpleDraggableAndEditableBaseAdapter<T> {

	public DraggableAndEditableModelBaseAdapter(Context context,
			ArrayList<T> data, IEditListener activity) {
		super(context, data, activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DraggableAndEditableItemHolder itemHolder = null;

		// Inflation and view lookups happen only when the list offers no recycled row; otherwise
		// the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.draggable_editable_adapter_item, parent, false);
			itemHolder = new DraggableAndEditableItemHolder();
			itemHolder.textView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView1);
			itemHolder.secondaryTextView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView2);
			itemHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			itemHolder.moveView = (ImageView) convertView
					.findViewById(R.id.moveView);
			itemHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (DraggableAndEditableItemHolder) convertView.getTag();
		}

		T item = data.get(position);

		// checkBoxListener reads this tag to find the item it updates, so it is reset on every
		// bind because recycled rows move between positions.
		itemHolder.checkBox.setTag(position);

		setDisplayData(itemHolder, item, position);

		if (isEditMode) {
			itemHolder.checkBox.setVisibility(View.VISIBLE);
			itemHolder.moveView.setVisibility(View.VISIBLE);
		} else {
			itemHolder.checkBox.setVisibility(View.GONE);
			itemHolder.moveView.setVisibility(View.GONE);
		}

		// Detaching the listener before setChecked keeps the recycled row's programmatic check
		// from firing it, which would write stale state back and toggle the selection menu.
		itemHolder.checkBox.setOnCheckedChangeListener(null);
		itemHolder.checkBox.setChecked(item.isChecked());
		itemHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);
		convertView.setFocusable(isEditMode);

		return convertView;
	}

	protected abstract void setDisplayData(
			DraggableAndEditableItemHolder itemHolder, T item, int position);
}
