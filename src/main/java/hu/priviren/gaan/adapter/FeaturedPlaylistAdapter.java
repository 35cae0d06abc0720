/*
 * Shows a list of playlists, each row holding a title and a cover image loaded by Universal Image
 * Loader, or a default drawable when the playlist has no image URL. The adapter keeps the list it
 * was given, and addItems appends to that same list. Rows are recycled through a holder kept in
 * each row's tag.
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

import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.AlbumImageView;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.BaseMainFragment;

import java.util.ArrayList;

public class FeaturedPlaylistAdapter extends BaseAdapter {

	public static class FeaturedPlaylistHolder {
		public TextViewWithFont titleTextView;

		public AlbumImageView imageView;
	}

	/**
	 * Stored by setFragment but not read anywhere in this adapter.
	 */
	private BaseMainFragment featuredFragment;

	private LayoutInflater inflater;

	private ArrayList<PlaylistModel> list;

	private Context context = null;

	public void setFragment(BaseMainFragment fragment) {
		featuredFragment = fragment;
	}

	public FeaturedPlaylistAdapter(Context context, ArrayList<PlaylistModel> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Appends to the list the adapter was built with. It does not call notifyDataSetChanged, and
	 * with a null list it does nothing.
	 */
	public synchronized void addItems(ArrayList<PlaylistModel> theItemList) {
		if (list != null) {
			list.addAll(theItemList);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PlaylistModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so items added at the end keep the ids of the items before them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeaturedPlaylistHolder itemHolder = null;

		if (convertView == null) {
			itemHolder = new FeaturedPlaylistHolder();

			convertView = inflater.inflate(R.layout.featured_playlist_item, parent, false);
			itemHolder.imageView = (AlbumImageView) convertView.findViewById(R.id.imageView);
			// The placeholder of a new row. A recycled row keeps its last image until a new one is
			// displayed, or gets the placeholder again for a null URL.
			itemHolder.imageView.setImageResource(R.drawable.defaultplaylist);
			itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);

			convertView.setTag(itemHolder);
		} else {
			itemHolder = (FeaturedPlaylistHolder) convertView.getTag();
		}

		// The model is read again on every bind, so a recycled row always shows the playlist at
		// its current position.
		PlaylistModel item = list.get(position);
		itemHolder.titleTextView.setText(item.getName());
		loadImage(item.getImageUrl(), itemHolder, R.drawable.defaultplaylist);
		return convertView;
	}

	private void loadImage(String url, FeaturedPlaylistHolder itemHolder, int defaultResource) {
		if (url != null) {
			// The loader ties the request to this image view, so a recycled row's new request
			// takes the place of its earlier one. The listener only calls the default completion
			// handling.
			ImageLoader.getInstance().displayImage(url, itemHolder.imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);

				}
			});
		} else {
			// A recycled row drops the load started for its earlier item and shows the default.
			ImageLoader.getInstance().cancelDisplayTask(itemHolder.imageView);
			itemHolder.imageView.setImageResource(defaultResource);
		}
	}
}
