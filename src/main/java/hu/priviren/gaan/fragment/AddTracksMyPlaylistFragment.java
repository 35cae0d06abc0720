/*
 * Lets the user search tracks and returns the tapped one to the calling activity with result code
 * 300. A submitted query cancels any earlier call, resets paging and asks for the first page,
 * whose head gives the total count. That count decides whether a loading footer is shown and
 * further pages can be fetched. Scrolling onto the last row while the list moves fetches the next
 * page behind a loading dialog and appends it. isMoreRunning blocks overlapping page requests, and
 * a failed page rolls startIndex back.
 */
package hu.priviren.gaan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hu.priviren.base.communication.listener.NewTrackSearchCallListener;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.SearchResultModel;
import hu.priviren.base.communication.withtoken.NewTrackSearchCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.AddTrackAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

public class AddTracksMyPlaylistFragment extends BaseFragment implements NewTrackSearchCallListener {

    /**
     * Passed as the last argument to both the first-page and the further-page calls.
     */
    private final int IMAGESIZE=100;
    /**
     * Rows per request; also the step for startIndex and the divisor for pageCount.
     */
    private final int PAGESIZE=20;

    /**
     * Replaced on each new query; moreSearch does nothing while it is null.
     */
    private NewTrackSearchCall trackSearchCall;
    private AddTrackAdapter adapter;
    public static final String ENTITY = "entity";
    /**
     * Set by the scroll listener before moreSearch and cleared when a page is appended, when a
     * page fails or when a new query starts.
     */
    private boolean isMoreRunning;
    private boolean isMore;

    private ListView listView;
    private View footerView;

    private String queryPrefix;
    /**
     * Last scroll state, so paging starts only while the list is moving.
     */
    private int mCurrentScrollState;
    private SearchView searchView;

    /**
     * Pages the current query spans, from the count in the first result's head.
     */
    private int pageCount;
    /**
     * Start of the most recently requested page, counted from 1.
     */
    private int startIndex;


    public static AddTracksMyPlaylistFragment newInstance(){

        return new AddTracksMyPlaylistFragment();
    }

    // Decides whether another page can still be loaded after the current start index
    private synchronized void IsMoreCalculate(){
        // pageCount is rounded up. Example: count 65 gives pageCount 4 and a limit of 60. The pages
        // at 21 and 41 keep isMore true; the page at 61, the last one, sets it false.
        if(startIndex>=((pageCount-1)*PAGESIZE)){
            isMore = false;
        }else{
            isMore = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, after onCreateView has created listView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The loading footer at the end of the list holds no track.
                SearchDataModel searchDataModel = (SearchDataModel) parent.getItemAtPosition(position);
                if (searchDataModel == null) {
                    return;
                }

                Intent data = new Intent();
                data.putExtra(ENTITY, searchDataModel);
                // Result code 300 tells the caller that ENTITY holds a track.
                getActivity().setResult(300, data);
                getActivity().finish();
            }
        });

    }

    /**
     * Advances before asking: pages start at 1, 21, 41. Unlike the first-page call, this one does
     * not ask for a head, which is how displaySearchResult tells the two apart.
     */
    private void moreSearch() {

        if(trackSearchCall != null) {
            startIndex = startIndex + PAGESIZE;
            showLoadingDialog();
            trackSearchCall.searchWithImageArtistAndAlbum(queryPrefix,startIndex, PAGESIZE,IMAGESIZE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus in the search box each time the screen returns.
        searchView.requestFocus();
    }

    /**
     * Unlike the artist search, this runs without an isAdded check. It stores the query even when
     * it is empty.
     */
    private void searchCore(String query) {
        queryPrefix = query;

        if (query != null && !query.isEmpty()) {

            startIndex = 1;
            // Footer of the earlier query is removed; displaySearchResult adds it back if the new
            // count needs paging.
            listView.removeFooterView(footerView);

            // A page of the earlier query still on the way is not added to the new results.
            cancelServerRequest(trackSearchCall);
            isMoreRunning = false;
            trackSearchCall = new NewTrackSearchCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);

            showLoadingDialog();
            trackSearchCall.searchWithHeadAndImageArtistAndAlbum(query, startIndex,PAGESIZE,IMAGESIZE);
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_addtrack, container, false);


        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mCurrentScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last row is reached while scrolling
                if ((totalItemCount != 0) && ((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1))
                        && mCurrentScrollState != SCROLL_STATE_IDLE && !isMoreRunning && isMore == true) {
                    isMoreRunning = true;
                    moreSearch();
                }
            }
        });
        // Inflated once with no parent because it is attached later as a list footer.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_loading, null);


        searchView = (SearchView) view.findViewById(R.id.searchView);

        // The support SearchView's inner text field; its text is made white.
        TextView searchTextView = (TextView) searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchCore(query);
                searchView.clearFocus();
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return view;
    }

    // A result with a head is a new search; one without is a further page
    private void displaySearchResult(SearchResultModel searchResult) {
        if (searchResult.getHead() != null) {
            int count = searchResult.getHead().getCount();
            // Rounded up: count 20 gives 1 page, so there is no footer and no paging.
            pageCount = (count + PAGESIZE - 1) / PAGESIZE;
            if (pageCount > 1) {
                isMore = true;
                listView.addFooterView(footerView);
            } else {
                isMore = false;
            }
            // If the first page is empty the adapter stays null, so further pages are dropped by
            // the adapter null check below.
            adapter = null;
            if (isAdded()) {
                if (searchResult.getResult() != null && searchResult.getResult().size() > 0) {
                    adapter = new AddTrackAdapter(getActivity(), (ArrayList<SearchDataModel>) searchResult.getResult());
                    listView.setAdapter(adapter);
                } else {
                    // Clears rows left from the earlier query.
                    listView.setAdapter(null);
                }
            }

        } else {
            IsMoreCalculate();
            if (isMore == false) {
                listView.removeFooterView(footerView);
            }
            if (adapter != null) {
                adapter.addItems((ArrayList<SearchDataModel>) searchResult.getResult());
                adapter.notifyDataSetChanged();
            }
            isMoreRunning = false;
        }
    }

    @Override
    public void trackSearchCallOnFailure(String error) {
        // Hides the dialog shown for either the first page or a further page.
        hideLoadingDialog();
        // A further page that failed is asked for again at the next scroll to the bottom.
        if (isMoreRunning) {
            startIndex = startIndex - PAGESIZE;
            isMoreRunning = false;
        }
        serverErrorAlert(error);
    }

    @Override
    public void trackSearchCallOnSuccess(SearchResultModel tracks) {
        // A null result only hides the dialog and leaves the list as it was.
        hideLoadingDialog();
        if (tracks != null) {
            displaySearchResult(tracks);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still pending is cancelled along with the view it would fill.
        cancelServerRequest(trackSearchCall);
    }
}
