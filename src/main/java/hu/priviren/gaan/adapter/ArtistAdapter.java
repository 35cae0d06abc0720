/*
 * Shows artist search results as rows with a name and an ArtistImageView picture. getView creates
 * a row only when no recycled view is given, keeps its views in an ArtistHolder set as the tag,
 * and fills them from the ArtistModel at that position each time. Images come from the shared
 * ImageLoader through loadImage.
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

import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.ArtistImageView;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class ArtistAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference to the caller's list, so addItems also changes the caller's list. getCount
	 * reads it directly, so it must not be null once the adapter is shown.
	 */
	private ArrayList<ArtistModel> list;
	private Context context;

	public ArtistAdapter(Context context, ArrayList<ArtistModel> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = data;
	}

	/**
	 * Appends to the end of the list, and a null list ignores the call. The list view shows the
	 * new rows only after notifyDataSetChanged is called.
	 */
	public synchronized void addItems(ArrayList<ArtistModel> items) {
		if (list != null)
			list.addAll(items);
	}

	public static class ArtistHolder {
		public TextViewWithFont titleTextView;
		public ArtistImageView imageView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ArtistModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an id names a row slot, not an artist.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArtistHolder itemHolder;
		if (convertView == null) {
			itemHolder = new ArtistHolder();
			convertView = inflater.inflate(R.layout.searchartist_item, parent,
					false);
			itemHolder.imageView = (ArtistImageView) convertView
					.findViewById(R.id.imageView);
			// A new row starts with the default, which covers the time before its first load
			// finishes.
			itemHolder.imageView.setImageResource(R.drawable.defaultartist);
			itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ArtistHolder) convertView.getTag();
		}
		ArtistModel data = list.get(position);
		itemHolder.titleTextView.setText(data.getName());
		
		loadImage(data.getImageUrl(), itemHolder, R.drawable.defaultartist);
		return convertView;
	}
	/**
	 * A load starts only for a non-null URL; a null one shows the default image, which a new row
	 * view starts with.
	 */
	private void loadImage(String url, ArtistHolder itemHolder,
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
