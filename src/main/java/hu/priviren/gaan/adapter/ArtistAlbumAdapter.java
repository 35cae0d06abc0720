/*
 * Lists one artist's albums, with a title and a cover image in each row. Rows are reused through
 * an ArtistAlbumHolder kept in the view's tag. loadImage first restores the default album cover.
 * It then either starts an asynchronous load for the URL or cancels any load still pending on the
 * view.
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
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.ArtistMainFragment;

import java.util.ArrayList;

public class ArtistAlbumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference and never changed here. getCount reads it directly, so it must not be
	 * null.
	 */
	private ArrayList<AlbumModel> list;
	private Context context;
	private ArtistMainFragment fragment;
	private ArtistModel artistModel;

	public ArtistAlbumAdapter(Context context, ArrayList<AlbumModel> data, ArtistModel artistModel) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = data;
		this.artistModel = artistModel;
	}

	public static class ArtistAlbumHolder {
		public TextViewWithFont titleTextView;
		public ImageView imageView;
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
		ArtistAlbumHolder itemHolder;
		if (convertView == null) {
			itemHolder = new ArtistAlbumHolder();
			convertView = inflater.inflate(R.layout.artist_album_item, parent,
					false);
			itemHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			itemHolder.imageView.setImageResource(R.drawable.defaultalbum);
			itemHolder.titleTextView = (TextViewWithFont) convertView
					.findViewById(R.id.titleTextView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ArtistAlbumHolder) convertView.getTag();
		}
		AlbumModel data = list.get(position);
		itemHolder.titleTextView.setText(data.getName());
		loadImage(data.getImageUrl(), itemHolder, R.drawable.defaultalbum);
		return convertView;
	}

	private void loadImage(String url, ArtistAlbumHolder itemHolder, int defaultImageRes) {
		// Reset on every bind, so a reused row shows the default rather than the last item's cover
		// until the new load finishes.
		itemHolder.imageView.setImageResource(defaultImageRes);
		if (url != null) {
			// The library loads the image asynchronously and sets the bitmap on this view when it
			// completes. This same view is what cancelDisplayTask matches on.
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

	/**
	 * The constructor does not take the fragment, so it stays null until this is called.
	 */
	public void setFragment(ArtistMainFragment fragment) {
		this.fragment = fragment;
	}
}
