/*
 * Lists language choices as rows with a name and a radio button, and checks the row whose position
 * was passed at construction. Items live in this class's own list, filled through addItem.
 * getCount, getItem and getPosition all read that list, not ArrayAdapter's internal store.
 * isEnabled lets each item decide whether its row can be picked.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.model.MenuItemModel;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<MenuItemModel> {

	private ArrayList<MenuItemModel> mData = new ArrayList<MenuItemModel>();
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Set only at construction; no method here changes which row is checked.
	 */
	private int selectedPosition;

	public LanguageAdapter(Context context, int selectedPosition) {
		super(context, 0);

		this.context = context;
		this.selectedPosition = selectedPosition;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final MenuItemModel item) {
		mData.add(item);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public int getPosition(MenuItemModel item) {
		// indexOf compares with equals and returns -1 when the item is absent.
		return mData.indexOf(item);
	}	

	@Override
	public MenuItemModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		MenuItemModel item = getItem(position);
		return item.isEnable();
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuItemModel item = mData.get(position);
		LanguageViewHolder holder;

		if (convertView == null) {
			holder = new LanguageViewHolder();

			convertView = mInflater.inflate(R.layout.language_item, null);			
			holder.textView = (TextViewWithFont) convertView.findViewById(R.id.textView);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);

			convertView.setTag(holder);
		} else {
			holder = (LanguageViewHolder) convertView.getTag();
		}

		// Both branches are needed: a recycled row may still be checked from the position it
		// showed before, so every other row must be unchecked explicitly.
		if(selectedPosition == position) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}
		
		holder.textView.setText(item.getName());
		return convertView;
	}

	public static class LanguageViewHolder {
		public TextViewWithFont textView;
		public RadioButton radioButton;
	}
}
