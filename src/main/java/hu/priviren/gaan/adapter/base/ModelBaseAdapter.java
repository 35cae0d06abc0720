/*
 * Binds read-only rows with two text views and a "more" image button, with no edit mode or
 * selection. Views are looked up once per inflated row and reused through the holder in the tag.
 * Subclasses fill the content in setDisplayData.
 */
package hu.priviren.gaan.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.holder.ItemHolder;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public abstract class ModelBaseAdapter<T extends ModelBase> extends
		SimpleBaseAdapter<T> {

	public ModelBaseAdapter(Context context) {
		super(context);
	}

	public ModelBaseAdapter(Context context, ArrayList<T> data) {
		super(context, data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder = null;
		// Only a missing convertView causes inflation; recycled rows reuse the stored holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_item, parent, false);
			itemHolder = new ItemHolder();
			itemHolder.textView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView1);
			itemHolder.secondaryTextView = (TextViewWithFont) convertView
					.findViewById(R.id.TextView2);
			itemHolder.moreButton = (ImageButton) convertView
					.findViewById(R.id.moreImageButton);
			convertView.setTag(itemHolder);
		} else
			itemHolder = (ItemHolder) convertView.getTag();

		final T item = data.get(position);

		// The button carries its row position so whatever handles its clicks can map it back to an
		// item; it is reset on each bind because rows are recycled.
		itemHolder.moreButton.setTag(position);
		setDisplayData(itemHolder, item, position);

		return convertView;
	}

	protected abstract void setDisplayData(ItemHolder itemHolder, T item,
			int position);

}
