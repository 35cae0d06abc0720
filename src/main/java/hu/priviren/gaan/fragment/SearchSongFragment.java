/*
 * Runs paged track searches and lists the results, used as the song tab of the search screen.
 * searchCore starts a new query with a first request that also returns the total count. The reply
 * goes through trackSearchCallOnSuccess to displaySearchResult, which either builds a fresh list
 * or appends a further page. Scrolling to the end calls moreSongSearch for the next page. The
 * paging state shared by these steps is inherited: startIndex, queryPrefix, isMore and
 * isMoreRunning. Tapping a row plays that single track.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import hu.priviren.base.communication.listener.NewTrackSearchCallListener;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.SearchResultModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.NewTrackSearchCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.SearchSongAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class SearchSongFragment extends BaseSearchFragment implements NewTrackSearchCallListener{
    /**
     * The request for the current query; it is replaced for each new query and cancelled when a
     * new query starts or the view is destroyed.
     */
    private NewTrackSearchCall trackSearchCall;
    private SearchSongAdapter adapter;
    private ListView listView;
    /**
     * Made visible only when the first page of a query returns no results.
     */
    private TextViewWithFont emtpyTextView;

    public static SearchSongFragment newInstance(){
        SearchSongFragment fragment = new SearchSongFragment();
        return fragment;
    }

    public void playTrack(SearchDataModel model){
        if(model != null){
            playOnlyTrack(model);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_song, container, false);
        // The loading footer is inflated without a parent and is attached to the list only while
        // more pages are expected.
        footerView = getActivity().getLayoutInflater().inflate(
                R.layout.list_loading, null);
        listView = (ListView) view.findViewById(R.id.list);
        emtpyTextView = (TextViewWithFont)view.findViewById(R.id.emptyTextView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The loading footer at the end of the list holds no track.
                SearchDataModel item = (SearchDataModel) adapterView.getItemAtPosition(position);
                if(item != null){
                    playTrack(item);
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The last scroll state is kept so that onScroll loads more only while the user is
                // actually scrolling, not on layout passes.
                mCurrentScrollState = scrollState;
            }

            // Loads the next page when the user scrolls to the last item
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(totalItemCount == 0)
                    return;
                // Example: first visible 10, 8 visible, total 18 gives listBottom 17, equal to
                // total-1, so the last row is on screen. When the footer is attached, that row is
                // the footer.
                int listBottom = firstVisibleItem+ visibleItemCount-1;
                if(listBottom == totalItemCount-1){
                    if(mCurrentScrollState != SCROLL_STATE_IDLE){
                        // isMoreRunning blocks repeat requests while a page is in flight, and
                        // isMore stops loading after the last page.
                        if(!isMoreRunning && isMore){
                            isMoreRunning = true;
                            moreSongSearch();
                        }
                    }
                }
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
        if (query != null && !query.isEmpty()) {
            if(adapter != null){
                // The old results are cleared at once, before the new reply arrives.
                adapter.setList(new ArrayList<SearchDataModel>());
                adapter.notifyDataSetChanged();
            }
            // A page of the earlier query still on the way is not added to the new results.
            cancelServerRequest(trackSearchCall);
            trackSearchCall = new NewTrackSearchCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);
            showLoadingDialog();
            // The query is kept for follow-up page requests and for the tracking event.
            queryPrefix = new String(query);
            // Removed here; displaySearchResult adds it back if the total count shows there are
            // more pages.
            listView.removeFooterView(footerView);
            // The first item is 1-based. The first page uses the "Head" variant, so the reply
            // carries the total count.
            startIndex = 1;
            // Reset so that a page still flagged from the previous query does not block loading
            // for the new one.
            isMoreRunning = false;
            emtpyTextView.setVisibility(View.GONE);
            trackSearchCall.searchWithHeadAndImageArtistAndAlbum(query, startIndex, PAGESIZE, IMAGESIZE);
        } else {
            // A null or empty query sends no request and leaves the list with no adapter.
            listView.setAdapter(null);
        }
    }

    @Override
    public void initActionBarTitle() {
    }

    /**
     * Continues the stored query with the variant without the head, so the reply takes the append
     * branch of displaySearchResult. With a PAGESIZE of 20, startIndex goes 1, 21, 41 and so on.
     */
    private void moreSongSearch(){
        if(trackSearchCall!= null){
            // The first item's index is advanced by a page before the request.
            startIndex += PAGESIZE;
            trackSearchCall.searchWithImageArtistAndAlbum(queryPrefix, startIndex, PAGESIZE, IMAGESIZE);
        }
    }

    private void playOnlyTrack(SearchDataModel model){
        if(model != null){
            TrackModel trackModel = new TrackModel();
            trackModel.setUid(model.getUid());
            trackModel.setName(model.getName());
            trackModel.setExternalUID(model.getExternalUID());
            trackModel.setPictureUrl(model.getImageUrl());
            trackModel.setArtists(model.getArtist());
            trackModel.setAlbums(model.getAlbum());
            ArrayList<TrackModel> models = new ArrayList<TrackModel>(1);
            models.add(trackModel);
            // The player gets a one-element list and starts at index 0.
            PlayOnline(null, "", models, 0);
        }

    }

    private void displaySearchResult(SearchResultModel resultModel) {
        // Only first-page replies carry a head, and its presence decides between replacing the
        // list and appending to it.
        if (resultModel.getHead() != null) {
            int count = resultModel.getHead().getCount();
            // Integer division: a count of 45 with a PAGESIZE of 20 gives 2, so paging is on; a
            // count of 15 gives 0, so there is no footer and no paging.
            pageCount = count / PAGESIZE;
            isMore = pageCount > 0 ? true : false;
            if (isMore) {
                // The footer is added before setAdapter below; on older Android versions a
                // ListView accepts footers only before its adapter is set.
                listView.addFooterView(footerView);

            }

            // The old adapter is dropped, so when there are no results or the fragment is
            // detached, later page replies are not appended to a stale list.
            adapter = null;
            if (isAdded()) {
                if (resultModel.getResult() != null && resultModel.getResult().size() > 0) {
                    adapter = new SearchSongAdapter(getActivity(), (ArrayList<SearchDataModel>) resultModel.getResult());
                    emtpyTextView.setVisibility(View.GONE);
                    listView.setAdapter(adapter);
                } else {
                    emtpyTextView.setVisibility(View.VISIBLE);
                    listView.setAdapter(null);
                }
                // The event reports the query and its total count, and it is also sent when there
                // are no results.
                GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.SEARCH_TRACK_ACTION, queryPrefix, count);
            }
        } else {
            // For a follow-up page, IsMoreCalculate updates isMore, and the footer is removed once
            // no more pages are expected.
            IsMoreCalculate();
            if (!isMore) {
                listView.removeFooterView(footerView);
            }
            if (adapter != null) {
                adapter.addItems((ArrayList<SearchDataModel>) resultModel.getResult());
                adapter.notifyDataSetChanged();
            }
            // Cleared so the next scroll to the end can request another page.
            isMoreRunning = false;
        }
    }

    @Override
    public void trackSearchCallOnSuccess(SearchResultModel searchResultModel) {
        hideLoadingDialog();
        // A null reply only hides the loading dialog.
        if(searchResultModel != null){
            displaySearchResult(searchResultModel);
        }
    }

    @Override
    public void trackSearchCallOnFailure(String message) {
        hideLoadingDialog();
        // A further page that failed is asked for again at the next scroll to the end.
        if (isMoreRunning) {
            startIndex -= PAGESIZE;
            isMoreRunning = false;
        }
        serverErrorAlert(message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending request is cancelled so its reply does not arrive for views that no longer
        // exist.
        cancelServerRequest(trackSearchCall);
    }
}
