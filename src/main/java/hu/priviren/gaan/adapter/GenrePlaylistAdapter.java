/*
 * Adapts a list of named entities into rows that each show one name. getView inflates the
 * category_item layout only when no recycled row is given, caches the row's title view in a
 * GenreViewHolder kept as the row's tag, and then sets that title to the item's name.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.priviren.base.communication.model.NamedEntityModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

/**
 * Lists genre names of the featured playlists, one text row per item.
 */
public class GenrePlaylistAdapter extends BaseAdapter {
	/**
	 * The list is held, not copied, so the caller's changes show up once the adapter is notified.
	 */
	private ArrayList<NamedEntityModel> list;
	private LayoutInflater inflater;
	private Context context;

	public GenrePlaylistAdapter(Context context, ArrayList<NamedEntityModel> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NamedEntityModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so an item's id changes when the items before it change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GenreViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_item, null);
			holder = new GenreViewHolder();
			holder.titleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.titleTextView);
			convertView.setTag(holder);
		} else {
			// A recycled row was built by the branch above, so its tag is always a
			// GenreViewHolder.
			holder = (GenreViewHolder) convertView.getTag();
		}
		NamedEntityModel item = getItem(position);
		holder.titleTextView.setText(item.getName());

		return convertView;
	}

	public static class GenreViewHolder {
		public TextViewWithFont titleTextView;
	}
}
