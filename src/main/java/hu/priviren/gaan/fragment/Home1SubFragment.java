/*
 * Shows radio stations in a list and starts mood playback when one is tapped. The station list can
 * arrive through setList before or after the view exists. If it comes first it is only stored, and
 * onActivityCreated builds the adapter from it. If it comes later the adapter is updated in place.
 * The adapter can also ask the fragment to play an item.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.HomeAdapter;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

/**
 * Show Radio stations
 */
public class Home1SubFragment extends BaseMainFragment implements HomeAdapter.HomeAdapterListener {

    /**
     * ListView for Radio stations
     */
    private ListView listView;

    /**
     * Radio list
     */
    private ArrayList<MoodItemModel> list;
    /**
     * Radio stations adapter
     */
    private HomeAdapter adapter;

    /**
     * Create instance
     *
     * @return Home1SubFragment instance
     */
    public static Home1SubFragment newInstance() {
        Home1SubFragment fragment = new Home1SubFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is returned as the fragment view.
        listView = (ListView) inflater.inflate(R.layout.home_sub1, container, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored; a station gets SIMPLEMOOD playback and a radio play
                // event is sent to the tracker.
                MoodItemModel item = adapter.getItem(position);
                if (item != null) {
                    Play(item, MusicPlayerService.PlayTypeEnum.SIMPLEMOOD);
                    GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_RADIO_ACTION);
                }
            }
        });
        return listView;
    }

    @Override
    public void initActionBarTitle() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A list given through setList before this point is kept; otherwise the adapter starts
        // empty.
        if (list == null) {
            list = new ArrayList<>();
        }
        adapter = new HomeAdapter(getActivity(), list);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Set list
     *
     * @param list Radio list
     */
    public void setList(ArrayList<MoodItemModel> list) {
        // The list is always stored, so a later onActivityCreated picks it up. Once the adapter
        // exists, null is swapped for an empty list before the adapter is refreshed.
        this.list = list;
        if (adapter != null) {
            adapter.setData(list == null ? new ArrayList<MoodItemModel>() : list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void play(MoodItemModel item) {
        // Called by the adapter; it plays like a row tap but sends no tracker event.
        if (item != null) {
            Play(item, MusicPlayerService.PlayTypeEnum.SIMPLEMOOD);
        }
    }
}
