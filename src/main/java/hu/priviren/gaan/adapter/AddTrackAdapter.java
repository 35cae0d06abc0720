/*
 * Fills a list of track search results. Each row shows a SearchDataModel's name, its first artist,
 * its first album and an image. getView reuses a recycled row through the AddTrackHolder kept in
 * the view's tag and rewrites every field. loadImage puts the default track image back before any
 * asynchronous load, so a reused row does not keep an earlier picture.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class AddTrackAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference to the caller's list, so addItems also changes the caller's list. getCount
	 * reads it directly, so it must not be null once the adapter is shown.
	 */
	private ArrayList<SearchDataModel> list;
	private Context context;

	public AddTrackAdapter(Context context, ArrayList<SearchDataModel> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = data;
	}

	/**
	 * Appends to the end of the list, and a null list ignores the call. The list view shows the
	 * new rows only after notifyDataSetChanged is called.
	 */
	public synchronized void addItems(ArrayList<SearchDataModel> items) {
		if (list != null)
			list.addAll(items);
	}

	public static class AddTrackHolder {
		public TextViewWithFont titleTextView;
		public TextViewWithFont subTitleTextView;
		public TextViewWithFont subTitle2TextView;
		public ImageView imageView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SearchDataModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddTrackHolder itemHolder;
		if (convertView == null) {
			itemHolder = new AddTrackHolder();
			convertView = inflater.inflate(R.layout.playlist_addtrack_item,
					parent, false);
			itemHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			itemHolder.imageView.setImageResource(R.drawable.defaulttrack);
			itemHolder.titleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.titleTextView);
			itemHolder.subTitleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.subTitleTextView);
			itemHolder.subTitle2TextView = (TextViewWithFont) convertView
					.findViewById(R.id.subTitle2TextView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (AddTrackHolder) convertView.getTag();
		}
		SearchDataModel data = list.get(position);
		itemHolder.titleTextView.setText(data.getName());

		// Only the first artist is shown. A null or empty artist list hides the line with GONE, so
		// the row shrinks. Both branches set visibility because a recycled row may still carry
		// either state from its last item.
		if (data.getArtist() != null && data.getArtist().size() > 0) {
			itemHolder.subTitleTextView.setText(data.getArtist().get(0)
					.getName());
			itemHolder.subTitleTextView.setVisibility(View.VISIBLE);
		} else {
			itemHolder.subTitleTextView.setVisibility(View.GONE);
		}

		// The same rule applies to the album line. For example, an album list with two entries
		// shows only the first one's name.
		if (data.getAlbum() != null && data.getAlbum().size() > 0) {
			itemHolder.subTitle2TextView.setText(data.getAlbum().get(0)
					.getName());
			itemHolder.subTitle2TextView.setVisibility(View.VISIBLE);
		} else {
			itemHolder.subTitle2TextView.setVisibility(View.GONE);
		}

		loadImage(data.getImageUrl(), itemHolder, R.drawable.defaulttrack);
		return convertView;
	}

	private void loadImage(String url, AddTrackHolder itemHolder,
			int defaultImageId) {
		// Set before the load, so the default shows while the image loads and stays when there is
		// no URL.
		itemHolder.imageView.setImageResource(defaultImageId);
		if (url != null) {
			ImageLoader.getInstance().displayImage(url, itemHolder.imageView,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
			
		} else {
			// A load that a recycled row started for its earlier item must not replace the default.
			ImageLoader.getInstance().cancelDisplayTask(itemHolder.imageView);
		}
	}
}
