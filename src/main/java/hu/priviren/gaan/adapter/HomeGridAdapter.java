/*
 * Fills a grid of albums, each cell showing the album name and a cover fetched through the shared
 * ImageLoader. Cells are inflated once, their views are cached in a HomeGridHolder kept as the
 * view tag, and they are rebound for each position. loadImage first resets the cell to a default
 * drawable, so a reused cell does not keep the previous album's cover while a new one loads or
 * when the album has no image URL.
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

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter {


	private LayoutInflater inflater;
	private ArrayList<AlbumModel> list;
	private Context context;


	/**
	 * Swaps the list reference without notifying observers of the change.
	 */
	public void setList(ArrayList<AlbumModel> list) {
		this.list = list;
	}


	public HomeGridAdapter(Context context, ArrayList<AlbumModel> data) {
		this.context = context;
		list = data;
		inflater = LayoutInflater.from(context);	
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeGridHolder itemHolder;
		
		if (convertView == null) {
			itemHolder = new HomeGridHolder();

			// Passing the parent with attachToRoot false lets the grid's layout params apply,
			// while the grid still does the attaching.
			convertView = inflater.inflate(R.layout.homegrid_item, parent, false);

			itemHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			// This placeholder only lasts until the bind below, where loadImage replaces it with
			// defaultalbum before any cover loads.
			itemHolder.imageView.setImageResource(R.drawable.defaultmood);
			itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);

			convertView.setTag(itemHolder);

		} else {
			itemHolder = (HomeGridHolder) convertView.getTag();
		}

		AlbumModel current = list.get(position);

		itemHolder.titleTextView.setText(current.getName());
		loadImage(current.getImageUrl(), itemHolder, R.drawable.defaultalbum);

		return convertView;
	}
	
	private void loadImage(String url, final HomeGridHolder itemHolder, int defaultDrawable) {
		// Set before any load starts, so the default shows while a URL loads and stays in place
		// when the URL is null.
		itemHolder.imageView.setImageResource(defaultDrawable);

		if (url != null) {
			// The listener only forwards to the base callback, so the load behaves as it would
			// without one.
			ImageLoader.getInstance().displayImage(url, itemHolder.imageView, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);

				}
			});
		} else {
			// A load that a recycled row started for its earlier item must not replace the default.
			ImageLoader.getInstance().cancelDisplayTask(itemHolder.imageView);
		}
	}

	public static class HomeGridHolder {
		public TextViewWithFont titleTextView;
		public ImageView imageView;
	}
}
