/*
 * Lets the user search artists and returns the tapped one to the calling activity. A submitted
 * query resets paging and starts a first-page call whose result carries a head with the total
 * count. The success callback then builds a new adapter and, if the count spans more than one
 * page, adds a loading footer. Scrolling onto the last row asks for the next page, which arrives
 * without a head and is appended. The isMoreRunning flag keeps page requests from overlapping, and
 * the failure callback rolls the start index back.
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

import hu.priviren.base.communication.listener.NewArtistSearchCallListener;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.SearchResultModel;
import hu.priviren.base.communication.withtoken.NewArtistSearchCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.AddArtistAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

public class AddArtistMyMoodFragment extends BaseFragment implements NewArtistSearchCallListener {
    /**
     * Intent extra key under which the chosen artist is handed back.
     */
    public static final String ENTITY = "entity";

    /**
     * Rows per request; also the step for startIndex and the divisor for pageCount.
     */
    private final int PAGESIZE=20;


    private AddArtistAdapter adapter;


    /**
     * Replaced on each new query; moreSearch does nothing while it is null.
     */
    private NewArtistSearchCall artistSearchCall;


    /**
     * Set by the scroll listener before moreSearch and cleared when a page is appended, when a
     * page fails or when a new query starts, so only one further page is requested at a time.
     */
    private boolean isMoreRunning;
    /**
     * Loading row, inflated once and reused across queries.
     */
    private View footerView;
    private boolean isMore;
    /**
     * Number of pages the current query spans, taken from the count in the first result's head.
     */
    private int pageCount;
    /**
     * Start of the most recently requested page, counted from 1.
     */
    private int startIndex;

    /**
     * Last reported scroll state, so paging starts only while the list is moving and not when a
     * layout pass happens to show the last row.
     */
    private int mCurrentScrollState;

    private SearchView searchView;

    private ListView listView;

    /**
     * Query used by moreSearch, so further pages follow the submitted query and not whatever is
     * typed later.
     */
    private String queryPrefix;

    // Decides whether another page can still be loaded after the current start index
    private synchronized void IsMoreCalculate(){
        // startIndex is 1-based and grows by PAGESIZE, and pageCount is rounded up. Example: count
        // 65 gives pageCount 4 and a limit of (4-1)*20 = 60. The pages at 21 and 41 keep isMore
        // true; the page at 61, the last one, sets it false.
        if(startIndex>=((pageCount-1)*PAGESIZE)){
            isMore = false;
        }else{
            isMore = true;
        }
    }

    public static AddArtistMyMoodFragment newInstance(){
        return new AddArtistMyMoodFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Set here, after onCreateView has created listView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The loading footer at the end of the list holds no artist.
                SearchDataModel artist = (SearchDataModel) parent.getItemAtPosition(position);
                if (artist == null) {
                    return;
                }

                Intent data = new Intent();
                data.putExtra(ENTITY, artist);

                // Result code 100 tells the caller that ENTITY holds an artist.
                getActivity().setResult(100, data);
                getActivity().finish();


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus in the search box each time the screen returns.
        searchView.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_addartist, container, false);


        listView = (ListView) view.findViewById(R.id.list);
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
        // Inflated with no parent because it is attached later as a list footer.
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


    /**
     * A null or empty query only refreshes the current adapter and keeps the shown results;
     * nothing runs once the fragment is detached.
     */
    private void searchCore(String query) {
        if (isAdded()) {
            if (query != null && !query.isEmpty()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                releaseSearchCall();

                artistSearchCall = new NewArtistSearchCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);

                showLoadingDialog();
                queryPrefix = new String(query);
                // Footer of the earlier query is removed; displaySearchResult adds it back if the
                // new count needs paging.
                listView.removeFooterView(footerView);
                startIndex = 1;
                isMoreRunning = false;
                artistSearchCall.searchWithHeadAndImage(query, startIndex, PAGESIZE, 200);

            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void releaseSearchCall() {
        // A page of the earlier query still on the way is not added to the new results.
        cancelServerRequest(artistSearchCall);
        artistSearchCall = null;
    }

    /**
     * Advances before asking: pages start at 1, 21, 41 and so on. A failure subtracts the same
     * step back.
     */
    private void moreSearch() {
        if (artistSearchCall != null) {
            startIndex = startIndex + PAGESIZE;
            artistSearchCall.search(queryPrefix, startIndex, PAGESIZE);
        }

    }

    @Override
    public void artistSearchCallOnFailure(String error) {
        // A further page that failed is asked for again at the next scroll to the bottom.
        if (isMoreRunning) {
            startIndex = startIndex - PAGESIZE;
            isMoreRunning = false;
        }
        serverErrorAlert(error);
    }

    @Override
    public void artistSearchCallOnSuccess(SearchResultModel artists) {
        // A null result only hides the dialog and leaves the list as it was.
        hideLoadingDialog();
        if (artists != null) {
            displaySearchResult(artists);
        }

    }

    // A result with a head is a new search; one without is a further page
    private void displaySearchResult(SearchResultModel searchResult) {
        if (searchResult.getHead() != null) {
            int count = searchResult.getHead().getCount();
            // Rounded up: count 20 gives 1, so there is no footer and no paging. Count 45 gives 3.
            pageCount = (count + PAGESIZE - 1) / PAGESIZE;
            if (pageCount > 1) {
                isMore = true;
                listView.addFooterView(footerView);
            } else {
                isMore = false;
            }
            // If the first page is empty the adapter stays null, so any further page is dropped by
            // the adapter null check below.
            adapter = null;
            if (isAdded()) {
                if (searchResult.getResult() != null && searchResult.getResult().size() > 0) {
                    adapter = new AddArtistAdapter(getActivity(), (ArrayList<SearchDataModel>) searchResult.getResult());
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
    public void onDestroyView() {
        super.onDestroyView();
        // A search still pending is cancelled along with the view it would fill.
        cancelServerRequest(artistSearchCall);
    }
}
