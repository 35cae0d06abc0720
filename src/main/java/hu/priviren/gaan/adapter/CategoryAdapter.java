/*
 * Shows category names in a list, one text row per CategoryItemModel, reusing rows through a
 * CategoryViewHolder kept in each view's tag.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.priviren.base.communication.model.CategoryItemModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	private ArrayList<CategoryItemModel> list;
	private LayoutInflater inflater;
	private Context context;

	public CategoryAdapter(Context context, ArrayList<CategoryItemModel> list) {
		this.context = context;
		this.list = list;
		// Gets the same inflater that LayoutInflater.from returns, through the context's system
		// service.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CategoryItemModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout parameters on the root of category_item are
			// not applied by inflation.
			convertView = inflater.inflate(R.layout.category_item, null);
			holder = new CategoryViewHolder();
			holder.titleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.titleTextView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		// getItem reads the same list, so a position past its end throws
		// IndexOutOfBoundsException.
		CategoryItemModel item = getItem(position);
		holder.titleTextView.setText(item.getName());

		return convertView;
	}

	public static class CategoryViewHolder {
		public TextViewWithFont titleTextView;
	}
}
