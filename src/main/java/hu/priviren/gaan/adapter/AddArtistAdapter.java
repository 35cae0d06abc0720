/*
 * Feeds a list of search results with one row per SearchDataModel, showing its name and an image.
 * getView inflates a row only when no recycled view is given, keeps the row's views in an
 * AddArtistHolder stored as the view's tag, and refills them from the list on every call.
 * loadImage puts the default artist image back before it starts an asynchronous load, so a reused
 * row does not show the previous item's picture while the new one loads.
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

public class AddArtistAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference to the caller's list, so addItems also changes the caller's list. getCount
	 * reads it directly, so it must not be null once the adapter is shown.
	 */
	private ArrayList<SearchDataModel> list;
	private Context context;

	public AddArtistAdapter(Context context, ArrayList<SearchDataModel> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = data;
	}

	/**
	 * Appends to the end of the list, and a null list ignores the call. The attached list view
	 * picks up the new rows only after notifyDataSetChanged is called.
	 */
	public synchronized void addItems(ArrayList<SearchDataModel> items) {
		if (list != null)
			list.addAll(items);
	}

	public static class AddArtistHolder {
		public TextViewWithFont titleTextView;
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
		// The id is the position, so an id names a row slot, not an item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddArtistHolder itemHolder;
		if (convertView == null) {
			itemHolder = new AddArtistHolder();
			convertView = inflater.inflate(R.layout.addartist_item, parent,
					false);
			itemHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			itemHolder.imageView.setImageResource(R.drawable.defaultartist);
			itemHolder.titleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.titleTextView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (AddArtistHolder) convertView.getTag();
		}
		SearchDataModel data = list.get(position);
		itemHolder.titleTextView.setText(data.getName());
		loadImage(data.getImageUrl(), itemHolder,
				R.drawable.defaultartist);
		return convertView;
	}

	private void loadImage(String url, AddArtistHolder itemHolder,
			int defaultImageId) {
		itemHolder.imageView.setImageResource(defaultImageId);
		if (url != null) {
			ImageLoader.getInstance().displayImage(url, itemHolder.imageView, new SimpleImageLoadingListener(){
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
