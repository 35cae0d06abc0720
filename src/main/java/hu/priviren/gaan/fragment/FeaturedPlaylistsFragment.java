/*
 * Shows featured playlists for one category in a grid and opens a playlist's detail screen when a
 * cell is tapped. A category list is always requested first. If no category was passed in the
 * arguments, the first category from the server is used. That category's uid then drives the
 * featured playlist request, whose result fills the grid adapter. One loading dialog covers both
 * requests in turn.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import hu.priviren.base.communication.listener.CategoryCallListener;
import hu.priviren.base.communication.listener.FeaturedPlaylistCallListener;
import hu.priviren.base.communication.model.CategoryItemModel;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.withtoken.CategoryCall;
import hu.priviren.base.communication.withtoken.FeaturedPlaylistByCategoryUidCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.FeaturedPlaylistAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

/**
 * Show featured playList
 */
public class FeaturedPlaylistsFragment extends BaseMainFragment implements FeaturedPlaylistCallListener, CategoryCallListener {
    /**
     * The category key in subfragment
     */
    public static final String CATEGORYITEM = "categoryitem";

    /**
     * Grid view for feature playlist
     */
    private GridView gridView;

    /**
     * Featured play list adapter
     */
    private FeaturedPlaylistAdapter adapter;

    /**
     * Load featured playlists from server
     */
    private FeaturedPlaylistByCategoryUidCall featuredPlaylistCall;
    /**
     * Load categories from server
     */
    private CategoryCall categoryCall;

    /**
     * Category items
     */
    private CategoryItemModel categoryItem;

    /**
     * Get new Instance by category item
     *
     * @param categoryItem CategoryItemModel object
     * @return FeaturedPlaylistsFragment
     */
    public static FeaturedPlaylistsFragment newInstance(CategoryItemModel categoryItem) {
        // The category goes into the arguments under CATEGORYITEM, read in onActivityCreated.
        FeaturedPlaylistsFragment fragment = new FeaturedPlaylistsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(CATEGORYITEM, categoryItem);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Get new Instance without category item
     *
     * @return FeaturedPlaylistsFragment
     */
    public static FeaturedPlaylistsFragment newInstance() {
        // No arguments are set here, so onActivityCreated finds getArguments() null and leaves
        // categoryItem null.
        FeaturedPlaylistsFragment fragment = new FeaturedPlaylistsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.featured_playlists, container, false);
        gridView = (GridView) v.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap before the playlists have loaded does nothing.
                if (adapter != null) {
                    PlaylistModel playlistModel = adapter.getItem(position);
                    // The chosen playlist opens as a sub fragment that is added to the back stack.
                    mainActivity.onAddOpenSubFragment(FeaturedPlaylistMainFragment.newInstance(playlistModel), true);
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing argument bundle and a missing category are both treated as no category.
        categoryItem = getArguments() == null ? null : getArguments().getParcelable(CATEGORYITEM);

        // The loading dialog shown here is hidden by the featured playlist callbacks, or when this
        // call fails or brings no category.
        categoryCall = new CategoryCall(getActivity(), CommunicationBase.getInstance(getActivity()), "FeaturedPlaylist", this);
        showLoadingDialog();
        categoryCall.call();

        // A screen view is sent to the tracker every time the view is set up.
        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.PLAYLIST_PAGE);
    }

    @Override
    public void initActionBarTitle() {
        // Without a category yet, the title is left as it is.
        if (categoryItem != null) {
            setActionBarTitle(categoryItem.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the featured playlist request so its callbacks do not fill a grid that is gone.
        cancelServerRequest(featuredPlaylistCall);
    }

    @Override
    public void featuredPlaylistCallOnFailure(String error) {
        hideLoadingDialog();
        // The server message is shown in an error alert.
        serverErrorAlert(error);
    }

    @Override
    public void featuredPlaylistCallOnSuccess(ArrayList<PlaylistModel> list) {
        hideLoadingDialog();
        if (isAdded()) {
            adapter = new FeaturedPlaylistAdapter(getActivity(), list);
            // The adapter is handed this fragment.
            adapter.setFragment(this);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void categoryCallOnSuccess(ArrayList<CategoryItemModel> list) {
        // On success, the featured request is started and the method returns early, so the loading
        // dialog stays up until that request answers.
        if (isAdded()) {
            if (list != null && list.size() > 0) {
                // The chosen category, or else the first one.
                if (categoryItem == null) {
                    categoryItem = list.get(0);
                }
                // This check matters only if the server list holds null as its first entry.
                if (categoryItem != null) {
                    featuredPlaylistCall = new FeaturedPlaylistByCategoryUidCall(getActivity(), CommunicationBase.getInstance(getActivity()), categoryItem.getUid(), this);
                    featuredPlaylistCall.call();
                    return;
                }
            }
        }
        // Reached when the fragment is detached or the category list is null or empty; no
        // playlists are loaded then.
        hideLoadingDialog();
    }

    @Override
    public void categoryCallOnFailure(String error) {
        // Shows the server message in an error alert.
        serverErrorAlert(error);
    }
}
