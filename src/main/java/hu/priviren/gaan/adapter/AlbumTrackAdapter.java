/*
 * Lists an album's tracks, showing a running number, the track name and the artist name in each
 * row. Rows are reused through the AlbumTrackHolder kept in each view's tag.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class AlbumTrackAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference and never changed here. getCount reads it directly, so it must not be
	 * null.
	 */
	private ArrayList<TrackModel> list;
	private Context context;

	public AlbumTrackAdapter(Context context, ArrayList<TrackModel> data) {
		this.context = context;
		this.list = data;
		this.inflater = LayoutInflater.from(context);
	}

	public static class AlbumTrackHolder {
		public TextViewWithFont titleTextView;
		public TextViewWithFont subTitleTextView;
		public TextViewWithFont numberTextView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TrackModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumTrackHolder itemHolder;
		if (convertView == null) {
			itemHolder = new AlbumTrackHolder();
			convertView = inflater.inflate(R.layout.albumtrack_item, parent,
					false);
			itemHolder.titleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.titleTextView);
			itemHolder.subTitleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.subTitleTextView);
			itemHolder.numberTextView = (TextViewWithFont) convertView
					.findViewById(R.id.numberTitleTextView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (AlbumTrackHolder) convertView.getTag();
		}
		TrackModel data = list.get(position);

		itemHolder.titleTextView.setText(data.getName());
		// The number comes from the row position, not from the track. Position 0 shows "1." and
		// position 11 shows "12.", so the order of the list decides the numbering.
		itemHolder.numberTextView.setText(Integer.toString(position + 1) + ".");

		// Set on every call, so a recycled row always takes the new track's artist name.
		itemHolder.subTitleTextView.setText(data.getArtistName());
		return convertView;
	}

}
