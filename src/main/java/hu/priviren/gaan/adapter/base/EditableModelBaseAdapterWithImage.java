/*
 * Works like the editable row adapter with an extra image view in each row. It keeps a resource id
 * and a decoded default bitmap, both protected, so subclasses can use them for items without their
 * own picture. Binding order is setDisplayData, then the item's name and check state, then
 * edit-mode visibility of the check box.
 */
package hu.priviren.gaan.adapter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.holder.EditableItemHolderWithImage;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.listener.IEditListener;

import java.util.ArrayList;

public abstract class EditableModelBaseAdapterWithImage<T extends ModelBase>
		extends SimpleEditableBaseAdapter<T> {

	/**
	 * Both stay unset (0 and null) with the three-argument constructor.
	 */
	protected int defaultImageResourceId;
	protected Bitmap defaultBitmap;

	public EditableModelBaseAdapterWithImage(Context context,
			ArrayList<T> data, IEditListener activity) {
		super(context, data, activity);
	}

	public EditableModelBaseAdapterWithImage(Context context,
			ArrayList<T> data, int defaultImageResourceId,
			IEditListener activity) {
		this(context, data, activity);
		this.defaultImageResourceId = defaultImageResourceId;
		// On OutOfMemoryError the bitmap stays null, so subclasses must cope with a missing
		// default image.
		try {
			this.defaultBitmap = BitmapFactory.decodeResource(
					context.getResources(), defaultImageResourceId);
		} catch (OutOfMemoryError e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EditableItemHolderWithImage itemHolder = null;

		if (convertView == null) {
			// Each new row also gets its ImageView looked up once and kept in the holder.
			convertView = (ViewGroup) inflater.inflate(
					R.layout.editable_adapter_item_withimage, parent, false);
			itemHolder = new EditableItemHolderWithImage();
			itemHolder.textView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView1);
			itemHolder.secondaryTextView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView2);
			itemHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			itemHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (EditableItemHolderWithImage) convertView.getTag();
		}

		T item = data.get(position);

		setDisplayData(itemHolder, item, position);

		itemHolder.checkBox.setTag(position);
		// Written after setDisplayData, so the primary text always shows getName whatever a
		// subclass set.
		itemHolder.textView.setText(item.getName());

		// Applying setChecked with the listener detached prevents a rebind from reporting a
		// selection change.
		itemHolder.checkBox.setOnCheckedChangeListener(null);
		itemHolder.checkBox.setChecked(item.isChecked());
		itemHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);
		itemHolder.checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		convertView.setFocusable(isEditMode);

		return convertView;
	}

	protected abstract void setDisplayData(
			EditableItemHolderWithImage itemHolder, T item, int position);
}
