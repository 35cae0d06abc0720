/*
 * Shows four favourites lists as tabbed child fragments in a pager, reusing the artist pager
 * layout for its pager and tab indicator. The title array is kept in the same order as the
 * fragment list, and the indicator is bound only once the adapter is set.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * The user's favourites in four tabs: tracks, albums, artists and moods.
 */
public class FavoritesPagerFragment extends BaseMainFragment {

    private ViewPager pager;
    private TabPageIndicator titlePageIndicator;
    private ViewPagerAdapter adapter;

    public static FavoritesPagerFragment newInstance() {
        return new FavoritesPagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_pager, container, false);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(FavoriteTrackListsFragment.newInstance());
        fragments.add(FavoriteAlbumListsFragment.newInstance());
        fragments.add(FavoriteArtistListsFragment.newInstance());
        fragments.add(FavoriteMoodListsFragment.newInstance());

        // titles[i] is the tab of fragments[i]; ViewPagerAdapter indexes both by the same
        // position.
        String[] titles = new String[4];
        titles[0] = getString(R.string.TRACK);
        titles[1] = getString(R.string.ALBUM);
        titles[2] = getString(R.string.ARITST);
        titles[3] = getString(R.string.MENU_MOODS);

        // Child fragments belong to this fragment's own manager, so they go when it goes.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), titles, fragments);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 3 with four pages keeps every page alive: from any tab the other three are at
        // most 3 away, so none is torn down on switching.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        titlePageIndicator = (TabPageIndicator) view.findViewById(R.id.titles);
        // Must follow setAdapter, as the indicator builds its tabs from the pager's adapter.
        titlePageIndicator.setViewPager(pager);
        return view;
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.FAVORITES));
    }
}
