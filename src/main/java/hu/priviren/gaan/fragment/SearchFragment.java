/*
 * Shows one search box above three swipeable result tabs for artists, albums and songs, and routes
 * each query to the tab in front. Submitting a query runs it on the visible tab only. Switching
 * tabs re-runs whatever text is in the box on the newly selected tab, so every tab can show
 * results for the same query. Each page fragment is cast to BaseSearchFragment and driven through
 * its searchCore method; the pager, the adapter and the search box are all set up in onCreateView.
 */
package hu.priviren.gaan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.viewpagerindicator.TabPageIndicator;

import hu.priviren.base.communication.listener.LikeCallListener;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.withtoken.LikeCall;
import hu.priviren.base.communication.withtoken.OpinionType;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.ViewPagerAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.util.ArrayList;

public class SearchFragment extends BaseMainFragment{

    /**
     * Argument key under which newInstance(SearchType) stores the chosen type's name.
     */
    private static final String SearchTypeKey = "SearchType";
    private ViewPager pager;
    private TabPageIndicator titlePageIndicator;
    private ViewPagerAdapter adapter;
    /**
     * Page order here must match the titles array: index 0 is artists, 1 is albums and 2 is songs.
     */
    private ArrayList<Fragment> fragments;
    private SearchView searchView;

    public static SearchFragment newInstance(){
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    public static enum SearchType{
        ARTIST,
        ALBUM,
        SONG
    }

    public static SearchFragment newInstance(SearchType type){
        SearchFragment fragment = new SearchFragment();
        Bundle arg = new Bundle();
        // The enum's name is stored, for example "ALBUM" for SearchType.ALBUM.
        arg.putString(SearchTypeKey, type.toString());
        fragment.setArguments(arg);

        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A screen view is reported each time the host activity is created for this fragment.
        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.SEARCH_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);
        fragments = new ArrayList<Fragment>();
        fragments.add(SearchArtistFragment.newInstance());
        fragments.add(SearchAlbumFragment.newInstance());
        fragments.add(SearchSongFragment.newInstance());



        // Each title index must line up with the fragment at the same index in the fragments list.
        String[] titles = new String[3];
        titles[0] = getString(R.string.ARITST);
        titles[1] = getString(R.string.ALBUM);
        titles[2] = getString(R.string.SONG);

        adapter = new ViewPagerAdapter(getChildFragmentManager(), titles, fragments);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // With only three pages, a limit of 3 keeps every page fragment alive. A result list is
        // then not torn down when the user swipes away, and onPageSelected usually finds the
        // selected fragment already added.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        titlePageIndicator = (TabPageIndicator) view.findViewById(R.id.titles);
        titlePageIndicator.setViewPager(pager);
        titlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String text = searchView.getQuery().toString();
                int i = pager.getCurrentItem();
                // searchView is only assigned further down in onCreateView, but this callback runs
                // only on a later page change, by which time the field is set.
                BaseSearchFragment fragment = (BaseSearchFragment) adapter.getItem(i);

                // The selected page may not be attached yet, and searchCore works on its views. An
                // empty box is still passed on; for the song tab this removes the list.
                if (fragment != null && fragment.isAdded()) {
                    fragment.searchCore(text);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        searchView = (SearchView) view.findViewById(R.id.searchView);
        // The text field inside SearchView is reached by its framework id so its text can be drawn
        // white.
        SearchView.SearchAutoComplete sac = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        sac.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Only the visible tab searches on submit; the other tabs pick up the text when
                // they are selected.
                int i = pager.getCurrentItem();
                BaseSearchFragment fragment = (BaseSearchFragment) adapter.getItem(i);
                if (fragment != null) {
                    fragment.searchCore(query);
                    searchView.clearFocus();
                }

                // Returning false lets SearchView also carry out its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is forced open so the user can type as soon as the screen appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every options menu item already added, so the search screen shows no menu
        // entries.
        menu.clear();

    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.SEARCHS));
    }

    /**
     * Sends a track opinion for the item's uid and shows a loading dialog right after the call
     * starts; both callbacks hide it again. A null item does nothing. On success for TRACK_OPINION
     * it shows a toast, clears the cached favourite tracks and sends a local
     * FAVOURITE_TRACK_REFRESH broadcast.
     */
    private void LikeTrack(SearchDataModel item){
        if(item != null){
            LikeCall likeCall = LikeCall.getInstance(getActivity(), CommunicationBase.getInstance(getActivity()), item.getUid(), OpinionType.TRACK_OPINION, new LikeCallListener() {
                @Override
                public void likeCallOnSuccess(boolean isSuccess, OpinionType type) {
                    hideLoadingDialog();
                    if(type == OpinionType.TRACK_OPINION) {
                        Toast.makeText(SearchFragment.this.getActivity(), R.string.ADD_TO_FAVORITE_SAVED, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction(FavoriteTrackListsFragment.FAVOURITE_TRACK_REFRESH);
                        // The cache is emptied before the broadcast, so a receiver that reloads
                        // the favourites does not read the old cached list.
                        FavouriteRepo.getInstance().clearTrack();
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }

                @Override
                public void likeCallOnFailure(String message) {
                    hideLoadingDialog();
                }
            });
            likeCall.call();
            showLoadingDialog();
        }
    }

}
