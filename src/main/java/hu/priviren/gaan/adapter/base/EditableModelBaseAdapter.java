/*
 * Binds rows of a selectable but not reorderable list. Each row has two text views and a check
 * box, cached in a holder kept as the row's tag. Subclasses fill the row through setDisplayData.
 * The base class then writes the item's name and check state, and shows the check box only in edit
 * mode.
 */
package hu.priviren.gaan.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.holder.EditableItemHolder;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.listener.IEditListener;

import java.util.ArrayList;

public abstract class EditableModelBaseAdapter<T extends ModelBase> extends
		SimpleEditableBaseAdapter<T> {

	public EditableModelBaseAdapter(Context context, ArrayList<T> data,
			IEditListener fragment) {
		super(context, data, fragment);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EditableItemHolder itemHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.editable_adapter_item,
					parent, false);
			itemHolder = new EditableItemHolder();
			itemHolder.textView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView1);
			itemHolder.secondaryTextView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView2);
			itemHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (EditableItemHolder) convertView.getTag();
		}

		T item = data.get(position);

		// setDisplayData runs first, so the textView.setText below overwrites whatever a subclass
		// put in the primary text view with getName.
		setDisplayData(itemHolder, item, position);

		itemHolder.checkBox.setTag(position);
		itemHolder.textView.setText(item.getName());

		// The listener is removed while the stored check state is applied, so rebinding does not
		// call back into the edit listener; it is attached only here, not at inflation.
		itemHolder.checkBox.setOnCheckedChangeListener(null);
		itemHolder.checkBox.setChecked(item.isChecked());
		itemHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);
		// This layout has no move handle, so only the check box depends on edit mode.
		itemHolder.checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		convertView.setFocusable(isEditMode);

		return convertView;
	}

	protected abstract void setDisplayData(EditableItemHolder itemHolder,
			T item, int position);
}
