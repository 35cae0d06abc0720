/*
 * Lists the user's favourite tracks, and a tap starts playback using the whole list. Data comes
 * from FavouriteRepo's track list when it holds entries, otherwise from MyFavoriteTracksCall. A
 * successful call stores its result back into the repo before the adapter is built. A local
 * broadcast with FAVOURITE_TRACK_REFRESH forces a new server fetch. The receiver is registered in
 * onActivityCreated and removed in onDestroyView, where pending requests are also cancelled.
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
import android.widget.ListView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.MyFavoriteTracksCallListener;
import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.MyFavoriteTracksCall;
import hu.priviren.base.communication.withtoken.UnlikeCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.TrackAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.util.ArrayList;

public class FavoriteTrackListsFragment extends FavoriteBaseListsFragment<TrackModel>
        implements MyFavoriteTracksCallListener {
    /**
     * Action matched by FavouriteReceiver; a local broadcast with it triggers a server reload even
     * when the cache holds tracks.
     */
    public static final String FAVOURITE_TRACK_REFRESH = "hu.priviren.gaan.favourite.REFRESH_TRACK";

    private ListView listView;
    private TrackModel trackModel;
    private UnlikeCall unLikeCall;
    /**
     * Latest favourites request, replaced on each fetch and cancelled in onDestroyView.
     */
    private MyFavoriteTracksCall myFavoriteTrackCall;
    /**
     * Kept so the click handler can hand the adapter's whole list to PlayOnline.
     */
    private TrackAdapter adapter;
    private FavouriteReceiver receiver;

    public FavoriteTrackListsFragment() {
        // Required empty public constructor
    }

    public static FavoriteTrackListsFragment newInstance() {
        FavoriteTrackListsFragment fragment = new FavoriteTrackListsFragment();
        return fragment;
    }

    /**
     * Tracks have no detail screen; rows start playback through the click listener instead.
     */
    @Override
    protected void openFavouriteDetail(ModelBase item) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_track, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks before the first adapter is built, or with a null list, do nothing and
                // send no tracking event.
                if (adapter != null && adapter.getList() != null) {
                    // Passes the whole favourites list and the tapped index i, not just the tapped
                    // track, labelled with the localized favourites string.
                    PlayOnline(null ,
                            getString(R.string.FAVORITES),
                            adapter.getList(), i );
                    // The analytics event is sent only when playback was requested.
                    GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_FAVOURITE_TRACKLIST_ACTION);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(FAVOURITE_TRACK_REFRESH);

        receiver = new FavouriteReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        refresh();
    }

    @Override
    public void refresh() {
        if (isAdded()) {
            // A null or empty cached list both lead to a server fetch. For example, a list of size
            // 0 never shows as an empty screen from the cache.
            if (FavouriteRepo.getInstance().getTrackList()!= null  && FavouriteRepo.getInstance().getTrackList().size() != 0) {
                initAdapter(FavouriteRepo.getInstance().getTrackList());
            } else {
                getDataFromServer();
            }
        }
    }

    public void getDataFromServer() {
        myFavoriteTrackCall = new MyFavoriteTracksCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);
        // The dialog is shown before the call starts; both the success and the failure callbacks
        // hide it.
        showLoadingDialog();
        myFavoriteTrackCall.call();
    }

    @Override
    public void myFavoriteTracksCallOnSuccess(ArrayList<TrackModel> favouriteTracks) {
        hideLoadingDialog();
        // The repo is updated before the isAdded check, so a result that arrives after detaching
        // still fills the cache for the next refresh.
        FavouriteRepo.getInstance().setTrackList(favouriteTracks);
        if (isAdded()) {
            initAdapter(favouriteTracks);
        }
    }

    @Override
    public void myFavoriteTracksCallOnFailure(String error) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.TRACK));
    }

    @Override
    public void initAdapter(ArrayList<TrackModel> tracks) {
        // A null list keeps the current adapter and its list for clicks.
        if (tracks != null) {
            adapter = new TrackAdapter(getActivity(), tracks);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        cancelServerRequest(myFavoriteTrackCall);
        cancelServerRequest(unLikeCall);
    }

    private class FavouriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is checked for null before equals is called on it.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(FAVOURITE_TRACK_REFRESH)) {
                    // No fetch is started for a detached fragment.
                    if (isAdded()) {
                        getDataFromServer();
                    }
                }
            }
        }
    }
}
