/*
 * Lists the user's mood stations, each row showing the station name and a picture fetched through
 * the shared ImageLoader. Rows are inflated once, their views are cached in a MyRadioListHolder
 * kept as the tag, and they are rebound per position. loadImage resets the picture to defaultmood
 * before any load, so a reused row never shows the previous station's picture while a new one
 * loads or when there is none.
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

import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class MyRadioListAdapter extends BaseAdapter {

	private ArrayList<MoodItemModel> list;
	private LayoutInflater inflater;
	private Context context;

	public MyRadioListAdapter(Context context, ArrayList<MoodItemModel> data) {
		this.context = context;
		list = data;
		inflater = LayoutInflater.from(context);	
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MoodItemModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyRadioListHolder itemHolder;

		if (convertView == null) {
			itemHolder = new MyRadioListHolder();

			// Passing the parent with attachToRoot false gives the row the list's layout params
			// without attaching it here.
			convertView = inflater.inflate(R.layout.myradiolist_item, parent, false);


			itemHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			itemHolder.imageView.setImageResource(R.drawable.defaultmood);
			itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);

			convertView.setTag(itemHolder);

		} else {
			itemHolder = (MyRadioListHolder) convertView.getTag();
		}

		MoodItemModel curRadioStation = list.get(position);
		itemHolder.titleTextView.setText(curRadioStation.getName());

		// The default is the same defaultmood as the inflation-time placeholder, so a station
		// without a picture URL looks like a freshly built row.
		loadImage(curRadioStation.getMoodPictureUrl(), itemHolder, R.drawable.defaultmood);

		return convertView;
	}

	private void loadImage(String url, final MyRadioListHolder itemHolder, int defaultDrawable) {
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

	public static class MyRadioListHolder {
		public TextViewWithFont titleTextView;
		public ImageView imageView;
	}

}
