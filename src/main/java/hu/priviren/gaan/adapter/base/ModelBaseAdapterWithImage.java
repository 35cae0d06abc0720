/*
 * Binds read-only rows with two text views, an image view and a "more" button, with holder reuse
 * as in the plain read-only adapter. It stores a fallback image resource id for subclasses to use
 * in setDisplayData.
 */
package hu.priviren.gaan.adapter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.holder.ItemHolderWithImage;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public abstract class ModelBaseAdapterWithImage<T extends ModelBase> extends
		SimpleBaseAdapter<T> {

	/**
	 * 0 unless the three-argument constructor is used.
	 */
	protected int defaultImageResourceId;
	/**
	 * Never assigned in this class; it stays null unless a subclass sets it.
	 */
	protected Bitmap defaultBitmap;
	@SuppressWarnings("unused")
	protected Context context;

	public ModelBaseAdapterWithImage(Context context, ArrayList<T> data) {
		super(context, data);
		this.data = data;
	}

	public ModelBaseAdapterWithImage(Context context, ArrayList<T> data,
			int defaultImageResourceId) {
		this(context, data);
		this.defaultImageResourceId = defaultImageResourceId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolderWithImage itemHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_item_withimage,
					parent, false);
			itemHolder = new ItemHolderWithImage();
			itemHolder.textView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView1);
			itemHolder.secondaryTextView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView2);
			itemHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			itemHolder.moreButton = (ImageButton) convertView
					.findViewById(R.id.moreImageButton);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolderWithImage) convertView.getTag();
		}

		final T item = data.get(position);

		// Tagging the button with the position lets its handler find the item; it is reset on
		// every bind since rows are reused.
		itemHolder.moreButton.setTag(position);
		setDisplayData(itemHolder, item, position);

		return convertView;
	}

	protected abstract void setDisplayData(ItemHolderWithImage itemHolder,
			T item, int position);
}
