/*
 * Turns one search result into two tabbed pages: the artist page gets the SearchDataModel as it
 * is, and the similar-artists page gets an ArtistModel copied from it. newInstance stores the
 * model through a setter into a plain field, not the fragment arguments, so it must be set before
 * onCreateView runs. The pages are child fragments fed to ViewPagerAdapter, and the tab indicator
 * is tied to the pager.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * Artist found by a search, in two tabs: the artist page and the similar artists.
 */
public class ArtistPagerFragment extends BaseMainFragment {

    private SearchDataModel searchDataModel;
    private ViewPager pager;
    private TabPageIndicator titlePageIndicator;
    private ViewPagerAdapter adapter;

    public static ArtistPagerFragment newInstance(SearchDataModel searchDataModel) {
        ArtistPagerFragment fragment = new ArtistPagerFragment();
        fragment.setSearchDataModel(searchDataModel);
        return fragment;
    }

    public void setSearchDataModel(SearchDataModel searchDataModel) {
        this.searchDataModel = searchDataModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_pager, container, false);

        // The similar-artists fragment takes an ArtistModel, so the uid, name, external uid and
        // image URL are copied from the search result.
        ArtistModel artistModel = new ArtistModel(searchDataModel.getUid(), searchDataModel.getName());
        artistModel.setExternalUid(searchDataModel.getExternalUID());
        artistModel.setImageUrl(searchDataModel.getImageUrl());

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(ArtistMainFragment.newInstance(searchDataModel));
        fragments.add(SimiliarArtists.newInstance(artistModel));

        // Titles are matched to pages by index, since getPageTitle reads titles[position]; this
        // order must follow the fragments list.
        String[] titles = new String[2];
        titles[0] = getString(R.string.ARTIST);
        titles[1] = getString(R.string.SIMILAR_ARTISTS);

        // The child manager holds the pages because they live inside this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), titles, fragments);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        titlePageIndicator = (TabPageIndicator) view.findViewById(R.id.titles);
        // setViewPager reads the pager's adapter, so it comes after setAdapter.
        titlePageIndicator.setViewPager(pager);
        return view;
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.ARTIST));
    }
}
