/*
 * Shows player menu entries as rows with an icon and a label, and greys out and blocks entries
 * whose item reports itself disabled. Rows are inflated once and their views are cached in a
 * PlayerMenuViewHolder tag. Every bind sets the text, icon and enabled state from the item, so a
 * recycled row keeps none of its earlier state.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.model.MenuItemModel;

import java.util.ArrayList;

public class PlayerMenuAdapter extends BaseAdapter {

	/**
	 * This empty list is replaced by the constructor's argument.
	 */
	private ArrayList<MenuItemModel> data = new ArrayList<MenuItemModel>();
	private LayoutInflater inflater;
	private Context context;

	public PlayerMenuAdapter(Context context, ArrayList<MenuItemModel> data) {
		this.context = context;
		this.data = data;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MenuItemModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false makes the list ignore clicks and selection on that row.
	 */
	@Override
	public boolean isEnabled(int position) {
		MenuItemModel item = getItem(position);
		return item.isEnable();
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuItemModel item = data.get(position);
		PlayerMenuViewHolder holder;

		if (convertView == null) {
			holder = new PlayerMenuViewHolder();

			convertView = inflater.inflate(R.layout.playermenu_item, null);			
			holder.textView = (TextViewWithFont) convertView.findViewById(R.id.textView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

			convertView.setTag(holder);
		} else {
			holder = (PlayerMenuViewHolder) convertView.getTag();
		}
		holder.textView.setText(item.getName());		
		// Both the label and the whole row get the item's enabled state, so the label greys out
		// along with the row.
		holder.textView.setEnabled(item.isEnable());
		// The icon is set on every bind, so a recycled row always shows the icon of its current
		// entry.
		holder.imageView.setImageResource(item.getIconRes());

		convertView.setEnabled(item.isEnable());
		return convertView;
	}

	public static class PlayerMenuViewHolder {
		public TextViewWithFont textView;
		public ImageView imageView;
	}
}
