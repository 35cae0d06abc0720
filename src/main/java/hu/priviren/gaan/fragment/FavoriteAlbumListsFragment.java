/*
 * Shows the user's favourite albums in a grid and opens an album's main page when a cell is
 * tapped. onActivityCreated registers a local receiver for FAVOURITE_ALBUM_REFRESH and calls
 * refresh(). refresh() uses the album list cached in FavouriteRepo and asks the server only when
 * that list is null or empty. A successful fetch stores the list back in the repo and rebuilds the
 * adapter, while a refresh broadcast always refetches whatever the cache holds. onDestroyView
 * unregisters the receiver and passes the pending calls to cancelServerRequest.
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

import hu.priviren.base.communication.listener.MyFavoriteAlbumsCallListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.base.communication.withtoken.MyFavoriteAlbumsCall;
import hu.priviren.base.communication.withtoken.UnlikeCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.AlbumAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.util.ArrayList;

public class FavoriteAlbumListsFragment extends
        FavoriteBaseListsFragment<AlbumModel> implements MyFavoriteAlbumsCallListener {

    /**
     * Action that forces a server reload, bypassing the cached album list.
     */
    public static final String FAVOURITE_ALBUM_REFRESH = "hu.priviren.gaan.favourite.REFRESH_ALBUM";
    private GridView gridView;
    private AlbumAdapter adapter;
    private FavouriteReceiver receiver;

    private AlbumModel albumModel;
    private MyFavoriteAlbumsCall myFavoriteAlbumsCall;
    private UnlikeCall unLikeCall;

    public static FavoriteAlbumListsFragment newInstance() {

        FavoriteAlbumListsFragment fragment = new FavoriteAlbumListsFragment();

        return fragment;

    }

    /**
     * Any item that is not an AlbumModel is ignored, so it opens nothing.
     */
    protected void openFavouriteDetail(ModelBase item) {

        if (item instanceof AlbumModel) {
            AlbumModel albumModel = (AlbumModel) item;
            mainActivity.onAddOpenSubFragment(
                    AlbumMainFragment.newInstance(albumModel), true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_album, container,
                false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                // The tapped index is kept in the base class's currentPosition before the detail
                // page opens.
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
        filter.addAction(FAVOURITE_ALBUM_REFRESH);
        receiver = new FavouriteReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, filter);
        refresh();
    }

    @Override
    public void refresh() {
        if (isAdded()) {
            if (FavouriteRepo.getInstance().getAlbumList() == null
                    || FavouriteRepo.getInstance().getAlbumList().size() == 0) {
                getDataFromServer();
            } else {
                initAdapter(FavouriteRepo.getInstance().getAlbumList());
            }
        }
    }

    private void getDataFromServer() {
        myFavoriteAlbumsCall = new MyFavoriteAlbumsCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);
        showLoadingDialog();
        myFavoriteAlbumsCall.call();
    }

    @Override
    public void myFavoriteAlbumsCallOnSuccess(ArrayList<AlbumModel> data) {
        // The dialog is hidden before the isAdded check, so it closes even if the fragment was
        // detached meanwhile; the repo and grid are only touched while attached.
        hideLoadingDialog();
        if (isAdded()) {
            FavouriteRepo.getInstance().setAlbumList(data);
            initAdapter(data);
        }
    }

    @Override
    public void myFavoriteAlbumsCallOnFailure(String error) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new adapter instead of updating the old one; null input leaves the grid
     * as it was.
     */
    public void initAdapter(ArrayList<AlbumModel> albumModels) {
        if (albumModels != null) {

            adapter = new AlbumAdapter(getActivity(), albumModels);
            gridView.setAdapter(adapter);
        }

    }

    private class FavouriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again, although the filter registered in onActivityCreated
            // admits only this one action.
            if (intent.getAction() != null
                    && intent.getAction()
                    .equals(FAVOURITE_ALBUM_REFRESH)) {
                if (isAdded()) {
                    getDataFromServer();
                }

            }
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Unregistering here stops later refresh broadcasts from starting fetches for a view that
        // no longer exists.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(receiver);
        cancelServerRequest(myFavoriteAlbumsCall);
        cancelServerRequest(unLikeCall);


    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.ALBUM));

    }

}
