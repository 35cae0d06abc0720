/*
 * Shows genres as plain title rows, reusing each row's views through a holder kept in its tag. The
 * adapter keeps the list it was given, and addItems appends to that same list.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class GenreMoodAdapter extends BaseAdapter {

	public static class GenreItemHolder {

		public TextViewWithFont titleTextView;

	}

	private LayoutInflater inflater;

	private ArrayList<GenreModel> list;

	private Context context = null;

	public GenreMoodAdapter(Context context, ArrayList<GenreModel> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Adds to the caller's list in place and does not call notifyDataSetChanged. With a null list
	 * it does nothing.
	 */
	public synchronized void addItems(ArrayList<GenreModel> theItemList) {
		if (list != null) {
			list.addAll(theItemList);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GenreModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so appended items never change the ids of the items already shown.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GenreItemHolder itemHolder = null;

		// A new row is inflated only when none is recycled. Otherwise the holder comes back from
		// the row's tag.
		if (convertView == null) {
			itemHolder = new GenreItemHolder();
			
			convertView = inflater.inflate(R.layout.genre_item_withplay, parent, false);
			itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);

			convertView.setTag(itemHolder);
		} else {
			itemHolder = (GenreItemHolder) convertView.getTag();
		}
		
		GenreModel item = list.get(position);
		itemHolder.titleTextView.setText(item.getName());
		
		return convertView;
	}
}
