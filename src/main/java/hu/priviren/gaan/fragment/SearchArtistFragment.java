/*
 * Searches artists for a query and lists them in a grid that fetches more pages when the user
 * scrolls to the bottom. searchCore clears the shown items, cancels the earlier request and
 * requests the first page with a result head, and moreArtistSearch requests later pages using
 * queryPrefix and startIndex. Answers come back through artistSearchCallOnSuccess, where
 * displaySearchResult builds a new adapter for a page with a head and appends a page without one.
 * The isMoreRunning flag is raised by the scroll listener and lowered by the result and failure
 * paths, so one further page is requested at a time.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import hu.priviren.base.communication.listener.NewArtistSearchCallListener;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.SearchResultModel;
import hu.priviren.base.communication.withtoken.NewArtistSearchCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.SearchArtistAdatper;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class SearchArtistFragment extends BaseSearchFragment implements NewArtistSearchCallListener {

    private GridView gridView;
    private SearchArtistAdatper adapter;
    private TextViewWithFont emtpyTextView;
    /**
     * The live request object: a new one is made per query in searchCore, and moreArtistSearch
     * sends later pages through the same one.
     */
    private NewArtistSearchCall artistSearchCall;

    public SearchArtistFragment() {
        // Required empty public constructor
    }

    public static SearchArtistFragment newInstance() {
        SearchArtistFragment fragment = new SearchArtistFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.search_artist, container, false);
        footerView = view.findViewById(R.id.list_loading);
        gridView = (GridView) view.findViewById(R.id.gridView);
        emtpyTextView = (TextViewWithFont) view.findViewById(R.id.emptyTextView);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stored so onScroll can tell user scrolling from calls made while the grid sits
                // idle, e.g. after new data is set.
                mCurrentScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Last item visible: with first 4, visible 6, total 10, 4+6-1 = 9 = 10-1. A zero
                // total, as when no adapter is set, never triggers a load.
                if ( totalItemCount != 0 && (firstVisibleItem + visibleItemCount -1) == (totalItemCount -1) && mCurrentScrollState != SCROLL_STATE_IDLE) {
                    if (!isMoreRunning && isMore) {
                        isMoreRunning = true;
                        footerView.setVisibility(View.VISIBLE);
                        moreArtistSearch();
                    }
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchDataModel artist = adapter.getItem(position);
                mainActivity.onAddOpenSubFragment(ArtistPagerFragment.newInstance(artist), true);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void searchCore(String query) {

        // For a null or empty query only the grid's adapter is removed; the adapter field, paging
        // values and any pending request stay unchanged.
        if (query != null && !query.isEmpty()) {
            if(adapter != null) {
                // Old results disappear at once, before the new query's first page is back.
                adapter.setList(new ArrayList<SearchDataModel>());
                adapter.notifyDataSetChanged();
            }

            // A page of the earlier query still on the way is not added to the new results.
            cancelServerRequest(artistSearchCall);
            artistSearchCall = new NewArtistSearchCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);

            showLoadingDialog();
            // Saved so moreArtistSearch can keep paging the same search text.
            queryPrefix = new String(query);
            footerView.setVisibility(View.GONE);
            // Paging starts at item 1 with 10 items per page. Each further page adds a page in
            // moreArtistSearch.
            startIndex = 1;
            isMoreRunning = false;
            emtpyTextView.setVisibility(View.GONE);
            // The head is asked for only here; its presence in the answer marks a fresh result set
            // for displaySearchResult.
            artistSearchCall.searchWithHeadAndImage(query, startIndex, PAGESIZE, IMAGESIZE);
        } else {
            gridView.setAdapter(null);
        }
    }

    @Override
    public void initActionBarTitle() {
    }

    private void moreArtistSearch() {
        if(artistSearchCall != null) {
            startIndex += PAGESIZE;
            artistSearchCall.searchWithImage(queryPrefix, startIndex, PAGESIZE, IMAGESIZE);
        }
    }

    private void displaySearchResult(SearchResultModel result) {
        footerView.setVisibility(View.GONE);

        if(result.getHead() != null) {
            int count = result.getHead().getCount();
            // Integer division: with a page size of 10, a count of 34 gives 3 and isMore true,
            // while a count of 9 gives 0 and no further page is fetched.
            pageCount = result.getHead().getCount()/PAGESIZE;
            isMore = pageCount > 0;
            // Cleared before the isAdded check, so if the fragment is detached the adapter stays
            // null and later pages are not appended.
            adapter = null;

            if (isAdded()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    adapter = new SearchArtistAdatper(getActivity(), (ArrayList<SearchDataModel>) result.getResult());
                    emtpyTextView.setVisibility(View.GONE);
                    gridView.setAdapter(adapter);
                } else {
                    emtpyTextView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(null);
                }

                GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.SEARCH_ARTIST_ACTION, queryPrefix, count);
            }
        } else {
            // No head means a further page; IsMoreCalculate, not declared in this class, runs
            // before the items are appended.
            IsMoreCalculate();
            if(adapter != null) {
                adapter.addItems((ArrayList<SearchDataModel>)result.getResult());
                adapter.notifyDataSetChanged();
            }

            isMoreRunning = false;
        }
    }

    @Override
    public void artistSearchCallOnSuccess(SearchResultModel result) {
        hideLoadingDialog();
        // A null result just hides the dialog and leaves the state as it was.
        if (result != null){
            displaySearchResult(result);
        }
    }

    @Override
    public void artistSearchCallOnFailure(String error) {
        hideLoadingDialog();
        // A further page that failed is asked for again at the next scroll to the end.
        if (isMoreRunning) {
            footerView.setVisibility(View.GONE);
            // E.g. if the request for startIndex 31 fails it returns to 21, and the next
            // moreArtistSearch asks for 31 again.
            startIndex -= PAGESIZE;
            isMoreRunning = false;
        }
        serverErrorAlert(error);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Whatever request artistSearchCall holds is passed to cancelServerRequest when the view
        // is destroyed.
        cancelServerRequest(artistSearchCall);
    }
}
