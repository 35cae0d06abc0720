/*
 * Lists the user's favourite artists in a grid and opens the artist page for the tapped cell, in
 * the same flow as the album list. refresh() reuses the artist list cached in FavouriteRepo and
 * goes to the server only when it is null or empty, while a FAVOURITE_ARTIST_REFRESH local
 * broadcast always refetches. A successful response replaces the cached list and rebuilds the
 * adapter. The receiver lives from onActivityCreated to onDestroyView.
 */
package hu.priviren.gaan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.MyFavoriteArtistsCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.base.communication.withtoken.MyFavoriteArtistsCall;
import hu.priviren.base.communication.withtoken.UnlikeCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.ArtistAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.util.ArrayList;

public class FavoriteArtistListsFragment extends
		FavoriteBaseListsFragment<ArtistModel> implements
		MyFavoriteArtistsCallListener {

	/**
	 * Action that forces a server reload, bypassing the cached artist list.
	 */
	public static final String FAVOURITE_ARTIST_REFRESH = "hu.priviren.gaan.favourite.REFRESH_ARTIST";

	private GridView gridView;
	private ArtistAdapter adapter;
	private FavouriteReceiver receiver;

	private ArtistModel artistModel;
	private MyFavoriteArtistsCall myFavoriteArtistsCall;
	private UnlikeCall unLikeCall;

	public static FavoriteArtistListsFragment newInstance() {

		FavoriteArtistListsFragment fragment = new FavoriteArtistListsFragment();

		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favourite_artist, container,
				false);
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The tapped index goes into the base class's currentPosition before the detail
				// opens.
				currentPosition = position;
				if (gridView.getAdapter() != null) {
					ModelBase item = (ModelBase) gridView.getAdapter().getItem(
							position);
					openFavouriteDetail(item);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(FAVOURITE_ARTIST_REFRESH);
		receiver = new FavouriteReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver, filter);
		refresh();
	}

	@Override
	public void refresh() {
		// A null or empty cache both lead to a server request, so zero favourite artists means a
		// fetch on every refresh.
		if (isAdded()) {
			if (FavouriteRepo.getInstance().getArtistList() == null
					|| FavouriteRepo.getInstance().getArtistList().size() == 0) {
				getDataFromServer();
			} else {
				initAdapter(FavouriteRepo.getInstance().getArtistList());
			}
		}
	}

	private void getDataFromServer() {

		myFavoriteArtistsCall = new MyFavoriteArtistsCall(getActivity(),
				CommunicationBase.getInstance(getActivity()), this);
		showLoadingDialog();
		myFavoriteArtistsCall.call();

	}



	@Override
	public void myFavoriteArtistsCallOnSuccess(ArrayList<ArtistModel> data) {
		// The dialog closes before the isAdded check, so it is dismissed even when the fragment
		// has detached; the repo is only updated while attached.
		hideLoadingDialog();
		if (isAdded()) {
			FavouriteRepo.getInstance().setArtistList(data);
			initAdapter(data);
		}
	}

	@Override
	public void myFavoriteArtistsCallOnFailure(String error) {
		hideLoadingDialog();
		if (isAdded()) {
			Toast.makeText(getActivity(), R.string.SERVER_ERROR,
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void openFavouriteDetail(ModelBase item) {

		// Only ArtistModel items open a page; any other model type is ignored.
		if (item instanceof ArtistModel) {
			ArtistModel artistModel = (ArtistModel) item;
			mainActivity.onAddOpenSubFragment(
					ArtistMainFragment.newInstance(artistModel), true);


		}
	}

	public void initAdapter(ArrayList<ArtistModel> artistModels) {
		// A fresh adapter replaces the old one on each call, and null input keeps the current
		// grid.
		if (artistModels != null) {
			adapter = new ArtistAdapter(getActivity(), artistModels);
			gridView.setAdapter(adapter);
		}
	}

	private class FavouriteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction()
							.equals(FAVOURITE_ARTIST_REFRESH)) {
				if (isAdded()) {
					getDataFromServer();
				}

			}
		}
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Removing the receiver here keeps later refresh broadcasts from triggering fetches after
		// the view is gone.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(receiver);
		cancelServerRequest(myFavoriteArtistsCall);
		cancelServerRequest(unLikeCall);


	}

	@Override
	public void initActionBarTitle() {
		setActionBarTitle(getString(R.string.ARTIST));
		
	}

}
