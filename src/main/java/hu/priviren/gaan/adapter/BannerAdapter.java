/*
 * Backs a ViewPager with one page per BannerDataModel. instantiateItem inflates a page, loads its
 * image, wires a click action and adds the page to the pager. destroyItem removes the page, and
 * isViewFromObject matches pages by identity because the page view itself is the key object. A
 * banner with a link URL opens it in a browser when tapped and records a click event. Otherwise, a
 * banner with a mood item shows its name and artists and checks a feature right when tapped.
 */
package hu.priviren.gaan.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.priviren.base.communication.model.BannerDataModel;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.role.IFunctionEnabled;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.role.FunctionEnabled;
import hu.priviren.gaan.role.FunctionEnum;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

	private LayoutInflater infl;
	private List<BannerDataModel> banners;
	private Context context;

	public BannerAdapter(Activity activity, List<BannerDataModel> data) {
		banners = data;
		context = activity;
		infl = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new page view is built on every call, so pages are never reused.
		View view = infl.inflate(R.layout.banner_pager, null);
		final BannerDataModel data = banners.get(position);

		ImageView imgView = (ImageView) view.findViewById(R.id.pagerImage);
		TextViewWithFont titleTextView = (TextViewWithFont) view
				.findViewById(R.id.pagerTitleView);
		TextViewWithFont subTitleTextView = (TextViewWithFont) view
				.findViewById(R.id.pagerSubTitleView);
		LinearLayout titleWrapper = (LinearLayout) view
				.findViewById(R.id.pagerTitleWrp);

		if (data.getImageUrl() != null) {
			ImageLoader.getInstance().displayImage(data.getImageUrl(), imgView);			
		}

		// The link takes precedence. A banner with both a link and a mood item only gets the link
		// behaviour, and its title wrapper keeps the visibility set in the layout.
		if (data.getLinkUrl() != null) {
			// The URL is kept in the tag so the listener reads it from the tapped view.
			view.setTag(data.getLinkUrl());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					openBrowser(url);
					GoogleTracker.getInsance(context).sendEvent(GoogleTracker.FUNCTION_CATEGORY,
							GoogleTracker.CLICK_ACTION, url);
				}
			});
		} else if (data.getMoodItem() != null) {
			titleWrapper.setVisibility(View.VISIBLE);
			titleTextView.setText(data.getMoodItem().getName());
			subTitleTextView.setText(data.getMoodItem().getFormattedArtists());
			titleWrapper.setTag(data.getMoodItem());
			titleWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IFunctionEnabled f = FunctionEnabled.getInstance(context);

					if (f.isFunctionEnabled(FunctionEnum.FEATURED_RADIO_PLAYBACK
							.getValue())) {
						MoodItemModel model = (MoodItemModel) v.getTag();

					} else {
						FunctionEnabled.noRightToast(context);
					}

				}
			});
		}

		((ViewPager) container).addView(view);
		return view;
	}

	private void openBrowser(String url) {
		// Only http and https URLs start an activity. Any other link is ignored with no message,
		// while onClick still records the click event.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				context.startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "Activity Not Found", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void destroyItem(View collection, int poition, Object o) {
		View view = (View) o;
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(null);
		}
		((ViewPager) collection).removeView(view);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((View) arg1);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no adapter state.
		return null;
	}
}
