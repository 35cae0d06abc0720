/*
 * Shows one artist's page inside a single ParallaxGridView: an image header, a row of buttons, a
 * grid of albums and a footer list of tracks. A factory method fills in an ArtistModel.
 * onActivityCreated shows what that model holds and starts the artist info request.
 * artistInfoCallOnSuccess then fills in the albums, tracks and image and swaps in the model the
 * server returned. For signed-in users an opinion request sets the shared liked flag, which
 * likeArtist toggles. Tapping a track fetches track descriptions and plays from the stored
 * trackPosition, and onDestroyView cancels every request it started.
 */
package hu.priviren.gaan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.listener.ArtistInfoCallListener;
import hu.priviren.base.communication.listener.GetTrackDescriptionsListener;
import hu.priviren.base.communication.listener.LikeCallListener;
import hu.priviren.base.communication.listener.OpinionsCallListener;
import hu.priviren.base.communication.listener.UnlikeCallListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.NamedEntityModel;
import hu.priviren.base.communication.model.OpinionModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.ArtistInfoCall;
import hu.priviren.base.communication.withtoken.GetTrackDescriptionsCall;
import hu.priviren.base.communication.withtoken.LikeCall;
import hu.priviren.base.communication.withtoken.OpinionType;
import hu.priviren.base.communication.withtoken.OpinionsCall;
import hu.priviren.base.communication.withtoken.UnlikeCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.AlbumTrackAdapter;
import hu.priviren.gaan.adapter.ArtistAlbumAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ParallaxGridView;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.custom.TopCropImageView;
import hu.priviren.gaan.player.MusicPlayerService;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.util.ArrayList;

public class ArtistMainFragment extends BaseMainFragment implements ArtistInfoCallListener {
	/**
	 * Starts as an empty placeholder set in onActivityCreated and is replaced only when the server
	 * returns at least one album.
	 */
	private ArtistAlbumAdapter adapter;
	/**
	 * Every button handler checks this for null, because the no-argument factory never sets it.
	 * The server's model overwrites it in artistInfoCallOnSuccess.
	 */
	private ArtistModel artistModel;
	
	private ParallaxGridView gridView;
	private ListView trackListView;
	private AlbumTrackAdapter trackAdapter;
	private TopCropImageView imageView;
	/**
	 * Holds the track list, and stays INVISIBLE until the artist info brings at least one track.
	 */
	private LinearLayout footerView;
	
	private TextViewWithFont albumTextView;
	private TextViewWithFont artistNameTextView;
	
	private ArtistInfoCall artistInfoCall;
	private LikeCall likeCall;
	private UnlikeCall unLikeCall;
	/**
	 * Starts false and changes only through the opinion result or a successful like or unlike, and
	 * it decides which of the two calls likeArtist makes.
	 */
	private boolean liked;
	private ImageButton favouriteButton;
	private OpinionsCall opinionCall;
	private ShareDialog shareDialog;
	private GetTrackDescriptionsCall getTrackDescriptionsCall;
	/**
	 * Written by the track tap handler before the descriptions call starts, then read by its
	 * success handler to choose the starting track.
	 */
	private int trackPosition;
	
	public ArtistMainFragment(){}

	public void setArtistModel(ArtistModel artistModel) {
		this.artistModel = artistModel;
	}

	public static ArtistMainFragment newInstance(){
		ArtistMainFragment fragment = new ArtistMainFragment();
		return fragment;
	}
	
	public static ArtistMainFragment newInstance(ArtistModel artistModel){
		ArtistMainFragment fragment = new ArtistMainFragment();
		fragment.setArtistModel(artistModel);
		return fragment;
	}
	
	/**
	 * Copies the liked and banned flags as well, unlike the SearchDataModel factory, but the liked
	 * field here is set only by the opinion request.
	 */
	public static ArtistMainFragment newInstance(NamedEntityModel namedEntityModel){
		ArtistMainFragment fragment = new ArtistMainFragment();
		ArtistModel artistModel = new ArtistModel(namedEntityModel.getUid(), namedEntityModel.getName());
		artistModel.setExternalUid(namedEntityModel.getExternalUID());
		artistModel.setImageUrl(namedEntityModel.getImageUrl());
		artistModel.setLiked(namedEntityModel.getLiked());
		artistModel.setBanned(namedEntityModel.getBanned());
		fragment.setArtistModel(artistModel);
		return fragment;
	}
	
	/**
	 * The name is null until the artist info call returns and onActivityCreated sets the header
	 * text from it.
	 */
	public static ArtistMainFragment newInstance(String uid){
		ArtistMainFragment fragment = new ArtistMainFragment();
		ArtistModel artistModel = new ArtistModel(uid, null);
		fragment.setArtistModel(artistModel);
		return fragment;
	}
	
	public static ArtistMainFragment newInstance(SearchDataModel searchDataModel){
		ArtistMainFragment fragment = new ArtistMainFragment();
		ArtistModel artistModel = new ArtistModel(searchDataModel.getUid(), searchDataModel.getName());
		artistModel.setExternalUid(searchDataModel.getExternalUID());
		artistModel.setImageUrl(searchDataModel.getImageUrl());
		fragment.setArtistModel(artistModel);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.artist_main, container, false);
		gridView = (ParallaxGridView) view.findViewById(R.id.gridView);
		
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View headerView = layoutInflater.inflate(R.layout.album_artist_header_item, gridView, false);
		albumTextView = (TextViewWithFont) headerView.findViewById(R.id.albumTextView);
		artistNameTextView = (TextViewWithFont) headerView.findViewById(R.id.artistNameTextView);
		ImageButton radioButton = (ImageButton)headerView.findViewById(R.id.radioButton);
		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (artistModel!=null){
					playArtistRadio();
				}
			}
		});
		ImageButton playButton = (ImageButton)headerView.findViewById(R.id.playButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (artistModel!=null){
					playArtistRadio();
				}
			}
		});
		
		
		ImageButton shareButton = (ImageButton)headerView.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (artistModel != null){
					share();
				}
			}
		});

		favouriteButton = (ImageButton)headerView.findViewById(R.id.favouriteButton);
		favouriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (artistModel != null){
					likeArtist();
				}
			}
		});
		// Hidden for anonymous users, matching onActivityCreated, which requests the opinion only
		// when authenticated.
		if (!CommunicationBase.getInstance(getActivity()).IsAuthenticated()){
			favouriteButton.setVisibility(View.GONE);
		}
	
		// The header image view, the button header and the footer are all inflated against
		// gridView so they get its layout params, and they are then added as header and footer
		// views.
		imageView = (TopCropImageView)layoutInflater.inflate(R.layout.artist_main_header, gridView, false);
		footerView = (LinearLayout) layoutInflater.inflate(R.layout.artist_main_footer, gridView, false);
		
		footerView.setVisibility(View.INVISIBLE);
		trackListView = (ListView)footerView.findViewById(R.id.listView);
		// The call reads trackPosition when it succeeds, so the position must be stored before the
		// call starts. This handler expects onActivityCreated to have built
		// getTrackDescriptionsCall, which it does only when artistModel is set.
		trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showLoadingDialog();
				trackPosition = position;
				getTrackDescriptionsCall.call();
			}
		});
		
		// The height comes from the artistParalaxHeader dimension.
		imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.artistParalaxHeader)));
		
		// The parallax image is added first so it sits above the button header. The footer follows
		// the album items.
		gridView.addParallaxedHeaderView(imageView);
		gridView.addHeaderView(headerView);
		gridView.addFooterView(footerView);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Negative positions are skipped, and so is any null item the adapter returns, so
				// no album fragment opens for them.
				if (position >= 0){
					AlbumModel item = adapter.getItem(position);
					if (item != null){
						mainActivity.onAddOpenSubFragment(AlbumMainFragment.newInstance(item), true);
					}
				}
			}
		});
		
		return view;
	}

	/**
	 * The radio button and the play button both land here. Playback starts in ARTISTMOOD mode
	 * before the GoogleTracker event is sent.
	 */
	public void playArtistRadio(){
		Play(artistModel.getUid(), artistModel.getName(), artistModel.getExternalUid(), MusicPlayerService.PlayTypeEnum.ARTISTMOOD);
		GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY,GoogleTracker.PLAY_ARTIST_RADIO_ACTION);
	}
	
	public void share(){
		shareDialog = new ShareDialog(getActivity());
		// The callbacks ignore every outcome, and the result is routed through the activity's
		// callback manager.
		shareDialog.registerCallback(mainActivity.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {}
			@Override
			public void onCancel() {}
			@Override
			public void onError(FacebookException e) {}
		});
		
		String shareUrl = "http://gaan.example/facebook.html#artist/"+artistModel.getUid();
			
		// Nothing is shown if the device cannot display a link share. The image is attached only
		// when the model has an image URL.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
			builder.setContentTitle(artistModel.getName());
			builder.setContentDescription(getString(R.string.app_name));
			builder.setContentUrl(Uri.parse(shareUrl));
			if (artistModel.getImageUrl() != null){
				builder.setImageUrl(Uri.parse(artistModel.getImageUrl()));
			}
			 
			ShareLinkContent linkContent = builder.build();
			shareDialog.show(linkContent);
		}
	}
	
	private void getArtistOpinion(){
		opinionCall = OpinionsCall.getInstance(getActivity(),
				CommunicationBase.getInstance(getActivity()),
				artistModel.getUid(), OpinionType.ARTIST_OPINION,
				new OpinionsCallListener() {
					@Override
					public void opinionsCallOnSuccess(ArrayList<OpinionModel> arrayList, OpinionType opinionType) {
						// Only a reply with exactly one opinion updates liked. An empty or larger
						// list leaves the button as it was.
						if (arrayList != null && arrayList.size() == 1){
							OpinionModel opinionModel =  arrayList.get(0);
							liked = opinionModel.isLiked();
							favouriteButton.setSelected(liked);
						}
					}
				
					@Override
					public void opinionsCallOnFailure(String str) {
					}
				});
		opinionCall.call();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (artistModel != null){
			artistNameTextView.setText(artistModel.getName());
			// An empty adapter is set right away so the grid shows its headers while the artist
			// info request runs. The loading dialog is hidden in either artist info callback.
			adapter = new ArtistAlbumAdapter(getActivity(), new ArrayList<AlbumModel>(), artistModel);
			adapter.setFragment(this);
			gridView.setAdapter(adapter);
			
			artistInfoCall = new ArtistInfoCall(getActivity(), CommunicationBase.getInstance(getActivity()), artistModel.getUid(), this);
			showLoadingDialog();
			artistInfoCall.call();
			
			if (CommunicationBase.getInstance(getActivity()).IsAuthenticated()){
				getArtistOpinion();
			}
			
			// Built here without tracks. artistInfoCallOnSuccess hands it the artist's tracks, and
			// a track tap then calls it.
			getTrackDescriptionsCall = new GetTrackDescriptionsCall(getActivity(), CommunicationBase.getInstance(getActivity()), new GetTrackDescriptionsListener() {
				@Override
				public void GetTrackDescriptionsSuccess(ArrayList<TrackModel> result) {
					hideLoadingDialog();
					// Playback starts only if the fragment is still attached and the server
					// returned a list. The dialog is hidden either way.
					if (isAdded() && result != null){
						PlayOnline(artistModel.getUid(), artistModel.getName(), result, trackPosition, false);
						GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY,GoogleTracker.PLAY_ARTIST_TRACKLIST_ACTION);
					}
				}
				
				@Override
				public void GetTrackDescriptionsError(String error) {
					hideLoadingDialog();
				}
			});
			
			
		}
	}
	
	private void downloadImage(String imageUrl){
		// The bitmap is loaded without a target view and set on the parallax header by hand once
		// loading completes. A failed load leaves the header empty.
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        super.onLoadingComplete(imageUri, view, loadedImage);
				imageView.setImageBitmap(loadedImage);
		    }
		});
	}
	
	public void likeArtist(){
		
		// Chooses between like and unlike from the local flag. After either one succeeds, the
		// button state flips and the favourite artist cache in FavouriteRepo is cleared before the
		// local refresh broadcast goes out, so listeners reacting to it find the cache already
		// emptied.
		if (!liked){
			likeCall = LikeCall.getInstance(getActivity(),
					CommunicationBase.getInstance(getActivity()),
					artistModel.getUid(), OpinionType.ARTIST_OPINION, new LikeCallListener() {
						@Override
						public void likeCallOnSuccess(boolean b, OpinionType opinionType) {
							liked = true;
							favouriteButton.setSelected(liked);
							
							if (isAdded()){
								Toast.makeText(getActivity(), R.string.ADD_TO_FAVORITE_SAVED, Toast.LENGTH_SHORT).show();
							}
							
							Intent intent = new Intent();
							intent.setAction(FavoriteArtistListsFragment.FAVOURITE_ARTIST_REFRESH);
							
							FavouriteRepo.getInstance().clearArtist();
							
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
						
						@Override
						public void likeCallOnFailure(String str) {
							if (isAdded()){
								Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
							}
						}
					});
			likeCall.call();
		} else {
			//Dislike
			unLikeCall = UnlikeCall.getInstance(getActivity(),
					CommunicationBase.getInstance(getActivity()),
					artistModel.getUid(), OpinionType.ARTIST_OPINION, new UnlikeCallListener() {
						@Override
						public void unLikeCallOnSuccess(boolean b, OpinionType opinionType) {
							liked = false;
							favouriteButton.setSelected(liked);
							Intent intent = new Intent();
							intent.setAction(FavoriteArtistListsFragment.FAVOURITE_ARTIST_REFRESH);
							
							FavouriteRepo.getInstance().clearArtist();
							
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
						
						@Override
						public void unLikeCallOnFailure(String str) {
							if (isAdded()){
								Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
							}
						}
					});
			unLikeCall.call();
		}
	}

	
	
	@Override
	public void artistInfoCallOnSuccess(ArtistModel artistModel) {
		hideLoadingDialog();
		if (isAdded() && artistModel != null){
			artistNameTextView.setText(artistModel.getName());
			
			if (artistModel.getImageUrl() != null){
				downloadImage(artistModel.getImageUrl());
			}
			
			// With no albums the placeholder adapter and a hidden album label stay in place.
			if (artistModel.getAlbums() != null && artistModel.getAlbums().size() > 0){
				albumTextView.setVisibility(View.VISIBLE);
				adapter = new ArtistAlbumAdapter(getActivity(), artistModel.getAlbums(), artistModel);
				adapter.setFragment(this);
				gridView.setAdapter(adapter);
			}
			
			if (artistModel.getTracks() != null && artistModel.getTracks().size() > 0){
				getTrackDescriptionsCall.setTracks(artistModel.getTracks());
				
				trackAdapter = new AlbumTrackAdapter(getActivity(), artistModel.getTracks());
				trackListView.setAdapter(trackAdapter);
				
				// The list sits inside the grid's footer, so it is given a fixed height that fits
				// every row before the footer becomes visible. The grid's views are then redrawn
				// to pick up the new height.
				getTotalHeightofListView(trackListView);
				footerView.setVisibility(View.VISIBLE);
				
				gridView.invalidateViews();
			}
			this.artistModel = artistModel;
		}
	}
	
	/**
	 * Measures each row unconstrained and sets the list's height to padding plus rows plus
	 * dividers. For example, 3 rows of 48px with 8px top and bottom padding and 1px dividers give
	 * 8 + 144 + 8 + 2 = 162. The adapter must be an AlbumTrackAdapter, and the one caller passes
	 * only non-empty lists, so the divider count is never negative.
	 */
	public static void getTotalHeightofListView(ListView listView) {

	    AlbumTrackAdapter mAdapter = (AlbumTrackAdapter) listView.getAdapter();

	    int totalHeight = 0;

	    for (int i = 0; i < mAdapter.getCount(); i++) {
	        // Each row is built fresh with no recycled view, just for measuring.
	        View mView = mAdapter.getView(i, null, listView);

	        mView.measure(
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	        totalHeight += mView.getMeasuredHeight();

	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();

	    params.height = listView.getPaddingTop() + totalHeight + listView.getPaddingBottom()
	            + (listView.getDividerHeight() * (mAdapter.getCount() - 1));

	    listView.setLayoutParams(params);

	    listView.requestLayout();
	}
	
	@Override
	public void artistInfoCallOnFailure(String error) {
		hideLoadingDialog();
		if (isAdded()){
			Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initActionBarTitle() {
		setActionBarTitle(getString(R.string.ARTIST));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// cancelServerRequest skips null, so calls that were never made, such as the opinion call
		// for anonymous users, are passed safely.
		cancelServerRequest(artistInfoCall);
		cancelServerRequest(opinionCall);
		cancelServerRequest(likeCall);
		cancelServerRequest(unLikeCall);
		cancelServerRequest(getTrackDescriptionsCall);
	}
}
