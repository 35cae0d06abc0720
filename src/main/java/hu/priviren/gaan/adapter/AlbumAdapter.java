/*
 * Shows album search results as rows with the album name, its first artist and a cover in an
 * AlbumImageView. Rows are recycled through an AlbumHolder kept as the view's tag. Every getView
 * call rewrites all three views from the AlbumModel at that position. loadImage starts an
 * asynchronous load for a non-null URL and otherwise shows the default cover.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.AlbumImageView;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference to the caller's list, so addItems also changes the caller's list. getCount
	 * reads it directly, so it must not be null once the adapter is shown.
	 */
	private ArrayList<AlbumModel> list;
	private Context context;

	public AlbumAdapter(Context context, ArrayList<AlbumModel> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = data;
	}

	/**
	 * Appends to the end of the list, and a null list ignores the call. Rows appear only after
	 * notifyDataSetChanged is called.
	 */
	public synchronized void addItems(ArrayList<AlbumModel> items) {
		if (list != null)
			list.addAll(items);
	}

	public static class AlbumHolder {
		public TextViewWithFont titleTextView;
		public TextViewWithFont artistTextView;
		public AlbumImageView imageView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AlbumModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an id names a row slot, not an album.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder itemHolder;
		if (convertView == null) {
			itemHolder = new AlbumHolder();
			convertView = inflater.inflate(R.layout.searchalbum_item, parent,
					false);
			itemHolder.imageView = (AlbumImageView) convertView
					.findViewById(R.id.imageView);
			// The default cover of a new view. loadImage replaces it for a non-null URL and sets it
			// again for a null one.
			itemHolder.imageView.setImageResource(R.drawable.defaultalbum);
			itemHolder.titleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.titleTextView);
			itemHolder.artistTextView = (TextViewWithFont) convertView
					.findViewById(R.id.artistTextView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (AlbumHolder) convertView.getTag();
		}
		AlbumModel data = list.get(position);

		itemHolder.titleTextView.setText(data.getName());
		// Only the first artist is named. With none, the text is set to null, so a recycled row
		// drops its earlier artist name while the view itself stays visible.
		if (data.getArtists() != null && data.getArtists().size() > 0) {
			ArtistModel artistModel = data.getArtists().get(0);
			itemHolder.artistTextView.setText(artistModel.getName());
		} else {
			itemHolder.artistTextView.setText(null);
		}
		loadImage(data.getImageUrl(), itemHolder, R.drawable.defaultalbum);
		return convertView;
	}

	private void loadImage(String url, AlbumHolder itemHolder,
			int defaultImageId) {
		if (url != null) {
			ImageLoader.getInstance().displayImage(url, itemHolder.imageView,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		} else {
			// A recycled row drops the load started for its earlier item and shows the default.
			ImageLoader.getInstance().cancelDisplayTask(itemHolder.imageView);
			itemHolder.imageView.setImageResource(defaultImageId);
		}
	}
}
