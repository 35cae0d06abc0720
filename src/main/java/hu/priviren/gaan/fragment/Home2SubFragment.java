/*
 * Shows albums in a grid and opens an album's screen when a cell is tapped. As with the radio
 * list, the album list may be given through setList before the view exists, in which case
 * onActivityCreated builds the adapter from it. After that, setList updates the adapter in place.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.HomeGridAdapter;

import java.util.ArrayList;

/**
 * Show albums
 */
public class Home2SubFragment extends BaseMainFragment {
    /**
     * GridView for Albums
     */
    private GridView gridView;

    /**
     * Album list
     */
    private ArrayList<AlbumModel> list;

    /**
     * Gridview adapter
     */
    private HomeGridAdapter adapter;

    /**
     * Create new instance
     *
     * @return Home2SubFragment
     */
    public static Home2SubFragment newInstance() {
        Home2SubFragment fragment = new Home2SubFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the GridView itself, so it is returned as the fragment view.
        gridView = (GridView) inflater.inflate(R.layout.home_sub2, container, false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null albums are skipped.
                AlbumModel album = adapter.getItem(position);
                if (album != null) {
                    // Opens the album as a sub fragment added to the back stack.
                    mainActivity.onAddOpenSubFragment(AlbumMainFragment.newInstance(album), true);
                }
            }
        });

        return gridView;
    }

    @Override
    public void initActionBarTitle() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A list set earlier through setList is kept; otherwise the grid starts empty.
        if (list == null) {
            list = new ArrayList<>();
        }
        adapter = new HomeGridAdapter(getActivity(), list);
        gridView.setAdapter(adapter);
    }

    /**
     * Set album list
     * @param list list of AlbumModel
     */
    public void setList(ArrayList<AlbumModel> list) {
        // The list is always stored; the adapter, once it exists, gets an empty list instead of
        // null and is then refreshed.
        this.list = list;
        if (adapter != null) {
            adapter.setList(list == null ? new ArrayList<AlbumModel>() : list);
            adapter.notifyDataSetChanged();
        }
    }
}
