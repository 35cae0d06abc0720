/*
 * Searches albums for a query and shows the hits in a grid that loads further pages as the user
 * scrolls to its end. searchCore empties the grid, cancels any earlier request and asks for the
 * first page together with a result head, and moreAlbumSearch asks for later pages from
 * queryPrefix and startIndex. Both kinds of answer arrive through albumSearchCallOnSuccess, and
 * displaySearchResult tells them apart by the head: a page with a head replaces the adapter, one
 * without is appended. isMoreRunning is set by the scroll listener and cleared by the result and
 * failure paths, so one further page is requested at a time.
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

import hu.priviren.base.communication.listener.NewAlbumSearchCallListener;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.SearchResultModel;
import hu.priviren.base.communication.withtoken.NewAlbumSearchCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.SearchAlbumAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class SearchAlbumFragment extends BaseSearchFragment implements NewAlbumSearchCallListener {

    private GridView gridView;
    private SearchAlbumAdapter adapter;
    private TextViewWithFont emtpyTextView;
    /**
     * Current request object: searchCore replaces it for each new query, and moreAlbumSearch
     * reuses it for later pages.
     */
    private NewAlbumSearchCall albumSearchCall;

    public SearchAlbumFragment() {
        // Required empty public constructor
    }

    public static SearchAlbumFragment newInstance() {
        SearchAlbumFragment fragment = new SearchAlbumFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.search_album, container, false);
        footerView = view.findViewById(R.id.list_loading);
        gridView = (GridView) view.findViewById(R.id.gridView);
        emtpyTextView = (TextViewWithFont) view.findViewById(R.id.emptyTextView);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The latest scroll state is kept so onScroll can ignore calls made while the grid
                // is idle, such as after a layout or data change.
                mCurrentScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // True when the last item is on screen: e.g. first 8, visible 4, total 12 gives
                // 8+4-1 = 11 = 12-1. A total of zero, as with no adapter, starts no load.
                if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1) && mCurrentScrollState != SCROLL_STATE_IDLE) {
                    if (!isMoreRunning && isMore) {
                        isMoreRunning = true;
                        footerView.setVisibility(View.VISIBLE);
                        moreAlbumSearch();
                    }
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchDataModel album = adapter.getItem(position);
                mainActivity.onAddOpenSubFragment(AlbumMainFragment.newInstance(album), true);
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

        // A null or empty query only detaches the grid's adapter; the adapter field, the paging
        // state and any request in flight are left as they are.
        if (query != null && !query.isEmpty()) {

            if(adapter != null) {
                // The previous results are emptied at once, before the first page of the new query
                // arrives.
                adapter.setList(new ArrayList<SearchDataModel>());
                adapter.notifyDataSetChanged();
            }

            // A page of the earlier query still on the way is not added to the new results.
            cancelServerRequest(albumSearchCall);
            albumSearchCall = new NewAlbumSearchCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);

            showLoadingDialog();
            // queryPrefix keeps the query for moreAlbumSearch, which pages through the same
            // search.
            queryPrefix = new String(query);
            footerView.setVisibility(View.GONE);
            // Items are numbered from 1, with 10 items a page. moreAlbumSearch steps this on by a
            // page.
            startIndex = 1;
            isMoreRunning = false;
            emtpyTextView.setVisibility(View.GONE);
            // Only this first request asks for the head; displaySearchResult treats an answer with
            // a head as a fresh result set.
            albumSearchCall.searchWithHeadAndImageArtist(query, startIndex, PAGESIZE, IMAGESIZE);
        } else {
            gridView.setAdapter(null);
        }
    }

    @Override
    public void initActionBarTitle() {
    }

    private void moreAlbumSearch() {
        if(albumSearchCall != null) {
            startIndex += PAGESIZE;
            albumSearchCall.searchWithImageArtist(queryPrefix, startIndex, PAGESIZE, IMAGESIZE);
        }
    }

    private void displaySearchResult(SearchResultModel result) {
        footerView.setVisibility(View.GONE);

        if(result.getHead() != null) {
            int count = result.getHead().getCount();
            // Integer division: with a page size of 10, a count of 25 gives pageCount 2 and isMore
            // true, while a count of 7 gives 0, so no further page is asked for.
            pageCount = result.getHead().getCount()/PAGESIZE;
            isMore = pageCount > 0;
            // The adapter is dropped before the isAdded check, so when the fragment is detached it
            // stays null and later pages are not appended.
            adapter = null;

            if (isAdded()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    adapter = new SearchAlbumAdapter(getActivity(), (ArrayList<SearchDataModel>) result.getResult());
                    emtpyTextView.setVisibility(View.GONE);
                    gridView.setAdapter(adapter);
                } else {
                    emtpyTextView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(null);
                }

                GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.SEARCH_ALBUM_ACTION, queryPrefix, count);
            }
        } else {
            // A page without a head is a further page; IsMoreCalculate, which is not declared
            // here, runs before its items are appended.
            IsMoreCalculate();
            if(adapter != null) {
                adapter.addItems((ArrayList<SearchDataModel>)result.getResult());
                adapter.notifyDataSetChanged();
            }

            isMoreRunning = false;
        }
    }

    @Override
    public void albumSearchCallOnSuccess(SearchResultModel result) {
        hideLoadingDialog();
        // A null result only hides the dialog and changes nothing else.
        if (result != null){
            displaySearchResult(result);
        }
    }

    @Override
    public void albumSearchCallOnFailure(String error) {
        hideLoadingDialog();
        // A further page that failed is asked for again at the next scroll to the end.
        if (isMoreRunning) {
            footerView.setVisibility(View.GONE);
            // E.g. a failed request for startIndex 21 moves it back to 11, so the next
            // moreAlbumSearch asks for 21 again.
            startIndex -= PAGESIZE;
            isMoreRunning = false;
        }
        serverErrorAlert(error);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any request still held in albumSearchCall is handed to cancelServerRequest once the view
        // is gone.
        cancelServerRequest(albumSearchCall);
    }
}
