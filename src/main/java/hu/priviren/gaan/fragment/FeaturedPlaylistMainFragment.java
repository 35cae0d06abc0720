/*
 * Shows one featured playlist: its title, cover image, track count and track list, and lets the
 * user play it, shuffle it or share it on Facebook. The playlist arrives in the fragment arguments
 * and is kept in playlistModel, which onActivityCreated fills in and which every later step reads.
 * A track request then loads the tracks into that same model and enables the list and shuffle
 * button. Playing first asks the server for track descriptions, then starts online playback with
 * the position and shuffle mode saved beforehand. Both server requests are cancelled when the view
 * is destroyed.
 */
package hu.priviren.gaan.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.listener.FeaturedPlaylistTrackListener;
import hu.priviren.base.communication.listener.GetTrackDescriptionsListener;
import hu.priviren.base.communication.listener.SaveMyPlaylistCallListener;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.FeaturedPlaylistTrackCall;
import hu.priviren.base.communication.withtoken.GetTrackDescriptionsCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.PlaylistListAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

/**
 * Music play Playlist items
 */
public class FeaturedPlaylistMainFragment extends BaseMainFragment implements SaveMyPlaylistCallListener, FeaturedPlaylistTrackListener {
	/**
	 * Playlist in bundle
	 */
	public final static String PLAYLIST = "playlist";

	/**
	 * If true play shuffle mode
	 */
	private boolean shuffle;
	/**
	 * Track menu position
	 */
	private int position;

	/**
	 * Track number view
	 */
	private TextViewWithFont songNumberTextView;
	/**
	 * ListView for tracks
	 */
	private ListView listView;
	/**
	 * ListView adapter for tracks
	 */
	private PlaylistListAdapter adapter;

	/**
	 * Play all shuffle
	 */
	private ButtonWithFont shuffleButton;

	/**
	 * Get playlist tracks descriptions
	 */
	private GetTrackDescriptionsCall trackDecriptionCall;
	/**
	 * Shows the playlist cover, or the default playlist drawable if loading fails.
	 */
	private ImageView imageView;
	private TextViewWithFont titleTextView;
	private ImageButton shareButton;
	/**
	 * Playlist read from the arguments in onActivityCreated; its track list is replaced once the
	 * track request returns, and share and playPlaylist read it.
	 */
	private PlaylistModel playlistModel;
	/**
	 * Loads the playlist's tracks; its result arrives in featuredPlaylistTrackCallOnSuccess or
	 * featuredPlaylistTrackCallOnFailure.
	 */
	private FeaturedPlaylistTrackCall featuredPlaylistTrackCall;
	/**
	 * Made anew on each share press, so each press registers a fresh callback.
	 */
	private ShareDialog shareDialog;

	/**
	 * Create FeaturedPlaylistMainFragment instance
	 *
	 * @param playlist PlayList model
	 *
	 * @return FeaturedPlaylistMainFragment instance
	 */
	public static FeaturedPlaylistMainFragment newInstance(PlaylistModel playlist) {
		FeaturedPlaylistMainFragment fragment = new FeaturedPlaylistMainFragment();
		Bundle bundle = new Bundle();
		// The playlist must be parcelable, because onActivityCreated reads it back under PLAYLIST.
		bundle.putParcelable(PLAYLIST, playlist);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.playlist_main, container, false);
		titleTextView = (TextViewWithFont) v.findViewById(R.id.titleTextView);
		imageView = (ImageView )v.findViewById(R.id.imageView);
		songNumberTextView = (TextViewWithFont) v.findViewById(R.id.songNumberTextView);
		listView = (ListView) v.findViewById(R.id.track_list);
		// List items exist only after featuredPlaylistTrackCallOnSuccess sets the adapter, so a
		// click always has loaded tracks behind it.
		listView.setOnItemClickListener(listViewListener);

		shuffleButton = (ButtonWithFont) v.findViewById(R.id.shuffleButton);
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shuffle always starts from position 0, with shuffle mode on.
				playPlaylist(0, true);
			}
		});

		shareButton = (ImageButton) v.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});

		// Share is made visible only for an authenticated user; otherwise the button keeps the
		// visibility the layout gives it.
		if (CommunicationBase.getInstance(getActivity()).IsAuthenticated()){
			shareButton.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Shares a link built from the playlist uid, with the playlist name as title and the app name
	 * as description. It reads playlistModel, so it relies on onActivityCreated having run. The
	 * Facebook callback is registered with the activity's callback manager, and all its handlers
	 * do nothing.
	 */
	public void share() {
		shareDialog = new ShareDialog(getActivity());

		shareDialog.registerCallback(mainActivity.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException error) {

			}
		});

		String shareUrl = "http://music.example/facebook.html#playlist/" + playlistModel.getUid();
		// The dialog is shown only if the device can display link content; otherwise the press has
		// no visible effect.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
					.setContentTitle(playlistModel.getName())
					.setContentDescription(getString(R.string.app_name))
					.setContentUrl(Uri.parse(shareUrl));
			// The image is optional; a playlist without an image URL is shared without a picture.
			if (playlistModel.getImageUrl() != null) {
				builder.setImageUrl(Uri.parse(playlistModel.getImageUrl()));
			}

			ShareLinkContent linkContent = builder.build();
			shareDialog.show(linkContent);
		}
	}

	/**
	 * Enable or disable the shuffle button
	 *
	 * @param enabled enable or disable the shuffle button
	 */
	private void playAndShuffleButtonEnabled(boolean enabled) {
		shuffleButton.setEnabled(enabled);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		playlistModel = getArguments().getParcelable(PLAYLIST);
		// The success handler reads the position and shuffle fields when the answer arrives, so
		// playPlaylist must set them before it calls.
		trackDecriptionCall = new GetTrackDescriptionsCall(getActivity(), CommunicationBase.getInstance(getActivity()), new GetTrackDescriptionsListener() {
			@Override
			public void GetTrackDescriptionsSuccess(ArrayList<TrackModel> result) {
				hideLoadingDialog();
				PlayOnline(playlistModel.getUid(), playlistModel.getName(), result, position, shuffle);
				GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_PLAYLIST_ACTION);
			}

			@Override
			public void GetTrackDescriptionsError(String error) {
				hideLoadingDialog();
			}
		});

		// With no playlist in the arguments, nothing is loaded and the title and image stay as the
		// layout sets them.
		if (playlistModel != null) {
			featuredPlaylistTrackCall = new FeaturedPlaylistTrackCall(getActivity(), CommunicationBase.getInstance(getActivity()), playlistModel.getUid(), this);
			// The loading dialog stays up until one of the track callbacks hides it.
			showLoadingDialog();
			featuredPlaylistTrackCall.call();

			titleTextView.setText(playlistModel.getName());

			if (playlistModel.getImageUrl() != null) {
				// The image URL is rewritten for the pixel size given by the playlistMainImageSize
				// dimension before it is loaded.
				String url = MusicPlayerService.getTransformedImageUrl(playlistModel.getImageUrl(), (int)getResources().getDimension(R.dimen.playlistMainImageSize));

				ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						imageView.setImageResource(R.drawable.defaultplaylist);
					}
				});
			}
		}
	}

	/**
	 * Set play parameters by position and shuffle mode
	 *
	 * @param position Menu track position
	 * @param shuffle  Shuffle mode
	 */
	private void playPlaylist(int position, boolean shuffle) {
		// The fields are stored first because the description callback reads them later. For
		// example, a tap on the third row stores position 2 and shuffle false.
		if (playlistModel != null) {
			this.position = position;
			this.shuffle = shuffle;
			// The tracks are copied into a new list, so the request gets its own list instead of
			// the model's list.
			ArrayList<TrackModel> param = new ArrayList<>(playlistModel.getTracks().size());
			for (TrackModel track : playlistModel.getTracks()) {
				param.add(track);
			}
			trackDecriptionCall.setTracks(param);
			showLoadingDialog();
			trackDecriptionCall.call();
		}
	}

	@Override
	public void saveMyPlaylistCallOnSuccess(String result) {
		hideLoadingDialog();
		// The toast is shown only while the fragment is attached, because getActivity() is needed
		// for the context.
		if (isAdded()) {
			Toast.makeText(getActivity(), R.string.SAVED, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void saveMyPlaylistCallOnFailure(String error) {
		hideLoadingDialog();
		if (isAdded()) {
			Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ListView on click listener
	 */
	private AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap plays from the tapped row with shuffle off.
			playPlaylist(position, false);
		}
	};
	
	@Override
	public void initActionBarTitle() {
		setActionBarTitle(getString(R.string.PLAYLIST));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both pending requests are cancelled, so their callbacks do not act on a view that has
		// been destroyed.
		cancelServerRequest(featuredPlaylistTrackCall);
		cancelServerRequest(trackDecriptionCall);
	}

	@Override
	public void featuredPlaylistTrackCallOnSuccess(PlaylistModel playlist) {
		hideLoadingDialog();
		// The tracks are stored in the model even when the fragment is detached; only the view
		// updates below depend on isAdded().
		playlistModel.setTracks(playlist.getTracks());
		if (isAdded()) {
			if (playlistModel.getTracks() != null) {
				// For example, 12 tracks show as "12 " followed by the SONGS string.
				songNumberTextView.setText(playlistModel.getTracks().size() + " " + getString(R.string.SONGS));
				adapter = new PlaylistListAdapter(getActivity(), playlistModel.getTracks());
				listView.setAdapter(adapter);
				// Shuffle is enabled only when the playlist has at least one track; null or empty
				// track lists disable it.
				if (playlistModel.getTracks().size() > 0) {
					playAndShuffleButtonEnabled(true);
				} else {
					playAndShuffleButtonEnabled(false);
				}
			} else {
				playAndShuffleButtonEnabled(false);
			}
		}
	}

	@Override
	public void featuredPlaylistTrackCallOnFailure(String error) {
		hideLoadingDialog();
		if (isAdded()) {
			Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
		}
	}
}
