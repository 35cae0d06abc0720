/*
 * Builds the home screen: a three-tab content pager and a banner carousel whose height is one
 * third of the screen width, advancing on its own. onActivityCreated sets up the tabs and starts
 * the home-content and banner requests. When a launch bundle was set, it also starts playback or
 * opens an artist page. The home-content result fills tabs 0 and 2, and the banner result splits
 * its items into carousel pages and mood items for tab 1. A Timer posts to PagerHandler every five
 * seconds to move the carousel unless the user is dragging it; onPause cancels the Timer, and
 * onResume or the banner result creates a new one.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import hu.priviren.base.communication.listener.BannerCallListener;
import hu.priviren.base.communication.listener.FeaturedPlaylistTrackListener;
import hu.priviren.base.communication.listener.GetHomeContentCallListener;
import hu.priviren.base.communication.listener.GetTrackDescriptionsListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.BannerDataModel;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.BannerCall;
import hu.priviren.base.communication.withtoken.FeaturedPlaylistTrackCall;
import hu.priviren.base.communication.withtoken.GetHomeContentCall;
import hu.priviren.base.communication.withtoken.GetTrackDescriptionsCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.SplashScreenActivity;
import hu.priviren.gaan.adapter.BannerAdapter;
import hu.priviren.gaan.adapter.ViewPagerAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.player.MusicPlayerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseMainFragment implements BannerCallListener {

	public static final String AUTH_CHANGED = "auth_change";

	private BannerCall bannerCall;
	private ViewPager pager;
	private ViewPager bannerPager;
	private BannerAdapter bannerAdapter;
	private ArrayList<Fragment> fragments;
	private CirclePageIndicator cindicator;
	private GetHomeContentCall getHomeContentCall;
	private FeaturedPlaylistTrackCall featuredPlaylistTrackCall;
	private GetTrackDescriptionsCall trackDecriptionCall;
	private ViewPagerAdapter adapter;
	private TabPageIndicator titlePageIndicator;

	private Bundle bundle;

	/**
	 * 5000 ms, used as both the first delay and the repeat period of the banner timer.
	 */
	private final long TIME = 1000 * 5;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Timer tasks run on the Timer's own thread, so they only send a message here and the handler
	 * moves the pager on the thread whose looper it was created with.
	 */
	private PagerHandler handler = new PagerHandler(this);
	/**
	 * Written by the banner indicator's scroll listener: true while the banner is being dragged or
	 * settling, so timer ticks are skipped then.
	 */
	private boolean isPaging = false;
	/**
	 * Screen size in pixels, read in onCreateView; width sets the banner height and the requested
	 * banner image size.
	 */
	private int width;
	private int height;
	
	// Advances the banner pager by one page, wrapping around at the end.
	private static class PagerHandler extends Handler {
		
		/**
		 * Held weakly so a queued message does not keep a destroyed fragment reachable.
		 */
		private WeakReference<HomeFragment> fragment;
		
		public PagerHandler(HomeFragment fragment) {
			this.fragment = new WeakReference<HomeFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeFragment f = fragment.get();
			// bannerAdapter stays null until the first banner result, so ticks before then do
			// nothing.
			if (f != null && f.bannerAdapter != null) {
				int p = f.bannerPager.getCurrentItem();
				// Wraps to the first page, e.g. with 4 banners: page 1 becomes 2, page 3 becomes
				// 0.
				if (p < f.bannerAdapter.getCount() - 1) {
					++p;
				} else {
					p = 0;
				}
				f.bannerPager.setCurrentItem(p, true);
			}
		}
		
	}

	public HomeFragment() {
		super();
	}

	public static HomeFragment newInstance(Bundle bundle) {
		HomeFragment fragment = new HomeFragment();
		fragment.setBundle(bundle);
		return fragment;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WindowManager win = getActivity().getWindowManager();
		DisplayMetrics out = new DisplayMetrics();
		Display d = win.getDefaultDisplay();
		d.getMetrics(out);
		width = out.widthPixels;
		height = out.heightPixels;
		final View view = inflater.inflate(R.layout.home, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		titlePageIndicator = (TabPageIndicator) view.findViewById(R.id.titles);
		cindicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		// The indicator reports scroll-state changes of the banner pager it is attached to in
		// bannerCallOnSuccess; this drives isPaging.
		cindicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					HomeFragment.this.isPaging = false;
				} else {
					HomeFragment.this.isPaging = true;
				}
			}
		});
		titlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Positions follow the tab order built in onActivityCreated: 0 latest releases, 1
				// recommended, 2 popular.
				if (position == 0) {
					GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.NEW_SUBPAGE);
				} else if (position == 1) {
					GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.EDITORIAL_SUBPAGE);
				} else if (position == 2) {
					GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.POPULAR_SUBPAGE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		bannerPager = (ViewPager) view.findViewById(R.id.bannerPager);
		android.view.ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
		// Makes the banner 3:1, e.g. a 1080 px wide screen gives a 360 px high banner, matching
		// the image size requested in onActivityCreated.
		params.height = width / 3;
		bannerPager.setLayoutParams(params);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume always builds a new
		// Timer and task.
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume the banner request has not answered yet, so the adapter is null and
		// bannerCallOnSuccess starts the timer instead.
		if (bannerAdapter != null) {
			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					if (pager != null && !isPaging) {
						handler.sendEmptyMessage(0);
					}
				}
			};
			timer.schedule(timerTask, TIME, TIME);
			isPaging = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The tabs are fixed by index: 0 and 2 take album lists, 1 takes mood items. The request
		// callbacks cast by these indices, so this order must match the titles.
		fragments = new ArrayList<Fragment>();
		fragments.add(Home2SubFragment.newInstance());
		fragments.add(Home1SubFragment.newInstance());
		fragments.add(Home2SubFragment.newInstance());
		String[] titles = { getString(R.string.LATEST_RELEASES),
				getString(R.string.RECOMMENDED_FOR_YOU), getString(R.string.POPULAR) };
		adapter = new ViewPagerAdapter(getChildFragmentManager(), titles, fragments);
		// A limit of 3 keeps every tab's fragment alive once created, so data handed to them is
		// not lost when swiping.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		titlePageIndicator.setViewPager(pager);
		// Opens on the middle, recommended tab.
		titlePageIndicator.setCurrentItem(1);

		getHomeContentCall = new GetHomeContentCall(getActivity(), CommunicationBase.getInstance(getActivity()),
				new GetHomeContentCallListener() {

					@Override
					public void onGetHomeContentCallSuccess(ArrayList<AlbumModel> newAlbums, ArrayList<MoodItemModel> editorialRadios,
							ArrayList<AlbumModel> popularAlbums) {
						hideLoadingDialog();
						// The response can arrive after the fragment is detached; then the lists
						// are dropped.
						if (isAdded()) {
							Home2SubFragment fragment = (Home2SubFragment) fragments.get(0);
							fragment.setList(newAlbums);
							fragment = (Home2SubFragment) fragments.get(2);
							fragment.setList(popularAlbums);
						}
					}

					@Override
					public void onGetHomeContentCallError(String error) {
						hideLoadingDialog();
					}
				});
		// Each request shows the loading dialog, and each of its callbacks hides it again, on
		// success and on error.
		showLoadingDialog();
		getHomeContentCall.call();
		bannerCall = new BannerCall(getActivity(), CommunicationBase.getInstance(getActivity()), "Top", this);
		// Requests banner images at full width by a third of it, e.g. 1080 x 360.
		bannerCall.setImageSize(width, width / 3);
		showLoadingDialog();
		bannerCall.call();
		
		/* AUTO PLAY */
		if (bundle != null) {
			String action = bundle.getString(SplashScreenActivity.ACTION);
			String type = bundle.getString(SplashScreenActivity.TYPE);
			String uid = bundle.getString(SplashScreenActivity.UID);
			// A "play" action starts track or artist radio directly; a playlist first needs two
			// requests before playback.
			if (action.equals("play")) {
				if (type != null) {
					if (type.equals("track")) {
						Play(uid, "", "", MusicPlayerService.PlayTypeEnum.TRACKMOOD);
						GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_TRACK_RADIO_ACTION);
					} else if (type.equals("artist")) {
						Play(uid, "", "", MusicPlayerService.PlayTypeEnum.ARTISTMOOD);
						GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_ARTIST_RADIO_ACTION);
					} else if (type.equals("playlist")) {
						// Chain: fetch the playlist, copy its tracks, request their descriptions,
						// then play the described tracks from index 0. Every step shows the
						// loading dialog and hides it on either outcome.
						featuredPlaylistTrackCall = new FeaturedPlaylistTrackCall(getActivity(), CommunicationBase.getInstance(getActivity()), uid,
								new FeaturedPlaylistTrackListener() {

									@Override
									public void featuredPlaylistTrackCallOnSuccess(final PlaylistModel playlist) {
										trackDecriptionCall = new GetTrackDescriptionsCall(getActivity(), CommunicationBase.getInstance(getActivity()),
												new GetTrackDescriptionsListener() {
									
													@Override
													public void GetTrackDescriptionsSuccess(ArrayList<TrackModel> result) {
														hideLoadingDialog();
														PlayOnline(playlist.getUid(), playlist.getName(), result, 0, false);
														GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_PLAYLIST_ACTION);
													}
									
													@Override
													public void GetTrackDescriptionsError(String error) {
														hideLoadingDialog();
													}
												});
										// Copies the playlist's tracks into a new list sized to
										// their count before passing them to the description
										// request.
										ArrayList<TrackModel> tracks = new ArrayList<TrackModel>(playlist.getTracks().size());
										for (TrackModel track : playlist.getTracks()) {
											tracks.add(track);
										}
										trackDecriptionCall.setTracks(tracks);
										showLoadingDialog();
										trackDecriptionCall.call();
									}

									@Override
									public void featuredPlaylistTrackCallOnFailure(String error) {
										hideLoadingDialog();
									}
								});
						showLoadingDialog();
						featuredPlaylistTrackCall.call();
					}
				}
			} else if (action.equals("view")) {
				if (type != null) {
					if (type.equals("artist")) {
						mainActivity.onAddOpenSubFragment(ArtistMainFragment.newInstance(uid), true);
					}
				}
			}
		}
		GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.HOME_PAGE);
	}

	@Override
	public void bannerCallOnSuccess(List<BannerDataModel> result) {
		hideLoadingDialog();
		if (isAdded()) {
			if (result != null) {
				// Items without a mood item become banner pages; items with one add that mood item
				// to tab 1 instead.
				ArrayList<BannerDataModel> urlList = new ArrayList<BannerDataModel>(result.size());
				ArrayList<MoodItemModel> moodList = new ArrayList<MoodItemModel>();
				for (BannerDataModel item : result) {
					if (item.getMoodItem() == null) {
						urlList.add(item);
					} else {
						moodList.add(item.getMoodItem());
					}
				}
				Home1SubFragment fragment = (Home1SubFragment) fragments.get(1);
				fragment.setList(moodList);
				// Setting the adapter here also makes the banner timer and PagerHandler active,
				// since both check for a non-null bannerAdapter.
				bannerAdapter = new BannerAdapter(getActivity(), urlList);
				bannerPager.setOffscreenPageLimit(1);
				bannerPager.setAdapter(bannerAdapter);
				cindicator.setViewPager(bannerPager);
			}

		}
		// Like onResume, only while resumed: a paused screen starts its timer when it resumes. A
		// timer that onResume started already is cancelled first.
		if (timer != null) {
			timer.cancel();
		}
		if (isResumed()) {
			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					if (pager != null && !isPaging) {
						handler.sendEmptyMessage(0);
					}
				}
			};
			timer.schedule(timerTask, TIME, TIME);
			isPaging = false;
		}
	}

	@Override
	public void bannerCallOnFailure(String error) {
		hideLoadingDialog();
	}

	@Override
	public void initActionBarTitle() {
		mainActivity.setImage(R.drawable.actionbar_logo);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the pending home and banner requests so their callbacks do not reach a fragment
		// whose views are gone.
		cancelServerRequest(bannerCall);
		cancelServerRequest(getHomeContentCall);
	}
}
