/*
 * Shows the user's favourite moods in a list, taken from the shared FavouriteRepo cache when it
 * holds entries and otherwise fetched from the server. onActivityCreated registers a local
 * broadcast receiver for FAVOURITE_RADIO_REFRESH and then calls refresh. A broadcast with that
 * action always forces a new server fetch, even when the cache is filled. A successful fetch
 * stores the list in FavouriteRepo and rebuilds the adapter, so later refreshes read the cache.
 * Tapping a row opens the mood detail screen, and onDestroyView releases the receiver and any
 * pending request.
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

import hu.priviren.base.communication.listener.MyFavoriteMoodsCallListener;
import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.withtoken.MyFavoriteMoodsCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.MyRadioListAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.util.ArrayList;

public class FavoriteMoodListsFragment extends FavoriteBaseListsFragment<MoodItemModel>
        implements MyFavoriteMoodsCallListener {
    /**
     * Action matched by FavouriteReceiver: a local broadcast with this string makes the fragment
     * reload from the server instead of the cache.
     */
    public static final String FAVOURITE_RADIO_REFRESH = "hu.priviren.gaan.favourite.REFRESH_RADIO";

    /**
     * Latest request started by getDataFromServer, kept so onDestroyView can cancel it. Each new
     * fetch replaces it, so only the most recent one is cancelled.
     */
    private MyFavoriteMoodsCall myFavoriteMoodsCall;
    private FavouriteReceiver receiver;

    private ListView listView;

    public FavoriteMoodListsFragment() {
    }

    public static FavoriteMoodListsFragment newInstance() {
        FavoriteMoodListsFragment fragment = new FavoriteMoodListsFragment();
        return fragment;
    }

    @Override
    protected void openFavouriteDetail(ModelBase item) {
        // Only MoodItemModel items open a detail screen; any other ModelBase item is ignored.
        if (item instanceof MoodItemModel) {
            MoodItemModel moodItem = (MoodItemModel) item;
            mainActivity.onAddOpenSubFragment(MoodMainFragment.newMoodInstance(moodItem, false), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_mood, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // The inherited currentPosition is recorded before the adapter check, so it
                // changes even when no adapter has been set yet.
                currentPosition = i;

                if (listView.getAdapter() != null) {
                    // The adapter item is cast only to ModelBase here; openFavouriteDetail narrows
                    // it to MoodItemModel.
                    ModelBase item = (ModelBase) listView.getAdapter().getItem(i);

                    openFavouriteDetail(item);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(FAVOURITE_RADIO_REFRESH);

        receiver = new FavouriteReceiver();
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        // Runs after registration, so a refresh broadcast arriving during the first load still
        // triggers a fetch.
        refresh();
    }

    @Override
    public void refresh() {
        if (isAdded()) {
            // A null list and an empty list both count as missing. A cached list of size 0
            // therefore causes a server fetch rather than an empty screen.
            if (FavouriteRepo.getInstance().getRadioList() != null && FavouriteRepo.getInstance().getRadioList().size() != 0) {
                initAdapter(FavouriteRepo.getInstance().getRadioList());
            } else {
                getDataFromServer();
            }
        }
    }

    public void getDataFromServer() {
        myFavoriteMoodsCall = new MyFavoriteMoodsCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);
        myFavoriteMoodsCall.call();
    }

    @Override
    public void myFavoriteMoodsCallOnSuccess(final ArrayList<MoodItemModel> favouriteMoods) {
        hideLoadingDialog();

        // The cache is updated only while the fragment is attached, so a result that arrives after
        // detaching is dropped and not stored.
        if (isAdded()) {
            FavouriteRepo.getInstance().setRadioList(favouriteMoods);
            initAdapter(favouriteMoods);
        }
    }

    @Override
    public void myFavoriteMoodsCallOnFailure(final String error) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initActionBarTitle() {
    }

    @Override
    public void initAdapter(final ArrayList<MoodItemModel> moods) {
        // A null list keeps whatever adapter the list view already has.
        if (moods != null) {
            MyRadioListAdapter adapter = new MyRadioListAdapter(getActivity(), moods);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        cancelServerRequest(myFavoriteMoodsCall);
    }

    private class FavouriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is checked for null before equals is called on it.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(FAVOURITE_RADIO_REFRESH)) {
                    // No request is started for a fragment that is no longer attached.
                    if (isAdded()) {
                        getDataFromServer();
                    }
                }
            }
        }
    }
}
