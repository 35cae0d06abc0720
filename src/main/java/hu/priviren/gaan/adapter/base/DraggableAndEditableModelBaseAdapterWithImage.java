/*
 * Binds rows the same way as the plain draggable editable adapter, but the row layout also has an
 * image view that the holder exposes to setDisplayData. A default bitmap is decoded from a
 * resource id at construction. Edit mode controls the visibility of both the check box and the
 * move handle. The check box is kept in step with the item's checked flag through the shared
 * checkBoxListener.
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
import hu.priviren.gaan.adapter.holder.DraggableAndEditableItemHolderWithImage;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.listener.IEditListener;

import java.util.ArrayList;

public abstract class DraggableAndEditableModelBaseAdapterWithImage<T extends ModelBase>
		extends SimpleDraggableAndEditableBaseAdapter<T> {

	/**
	 * Stays 0 unless the four-argument constructor is used.
	 */
	private int defaultImageResourceId;
	private Bitmap defaultBitmap;

	public DraggableAndEditableModelBaseAdapterWithImage(Context context,
			ArrayList<T> data, IEditListener activity) {
		super(context, data, activity);
		// An OutOfMemoryError while decoding is swallowed and leaves defaultBitmap null, so
		// construction still succeeds when memory is short.
		try {
			this.defaultBitmap = BitmapFactory.decodeResource(
					context.getResources(), defaultImageResourceId);
		} catch (OutOfMemoryError e) {
		}
	}

	public DraggableAndEditableModelBaseAdapterWithImage(Context context,
			ArrayList<T> data, int defaultImageResourceId,
			IEditListener activity) {
		// Runs the three-argument constructor first, then stores the given id and decodes that
		// resource, replacing the bitmap set there.
		this(context, data, activity);
		this.defaultImageResourceId = defaultImageResourceId;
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
		DraggableAndEditableItemHolderWithImage itemHolder = null;

		if (convertView == null) {
			// Uses the layout variant with an image view; otherwise the steps match the
			// layout-only adapter.
			convertView = (ViewGroup) inflater.inflate(
					R.layout.draggable_editable_adapter_item_withimage, parent,
					false);
			itemHolder = new DraggableAndEditableItemHolderWithImage();
			itemHolder.textView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView1);
			itemHolder.secondaryTextView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView2);
			itemHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			itemHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			itemHolder.moveView = (ImageView) convertView
					.findViewById(R.id.moveView);
			itemHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);
			itemHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (DraggableAndEditableItemHolderWithImage) convertView
					.getTag();
		}

		T item = data.get(position);

		// The tag is set before setDisplayData and before the check state is restored, so any
		// callback during binding already sees the current position.
		itemHolder.checkBox.setTag(position);

		setDisplayData(itemHolder, item, position);

		if (isEditMode) {
			itemHolder.checkBox.setVisibility(View.VISIBLE);
			itemHolder.moveView.setVisibility(View.VISIBLE);
		} else {
			itemHolder.checkBox.setVisibility(View.GONE);
			itemHolder.moveView.setVisibility(View.GONE);
		}

		// Muting the listener during setChecked stops a reused row from reporting a change the
		// user did not make.
		itemHolder.checkBox.setOnCheckedChangeListener(null);
		itemHolder.checkBox.setChecked(item.isChecked());
		itemHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);
		convertView.setFocusable(isEditMode);

		return convertView;
	}

	protected abstract void setDisplayData(
			DraggableAndEditableItemHolderWithImage itemHolder, T item,
			int position);
}
