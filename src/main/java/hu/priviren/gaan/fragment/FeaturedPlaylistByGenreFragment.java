/*
 * Lists the playlists of one genre and opens a playlist's main screen on tap. newInstance stores
 * the genre entity in the arguments. onActivityCreated reads it back and, only when it is present,
 * shows the loading dialog and requests the playlists by the entity's uid. The success callback
 * builds a PlaylistAdapter that is linked back to this fragment. Both callbacks hide the dialog,
 * and onDestroyView cancels the request.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hu.priviren.base.communication.listener.FeaturedPlaylistByGenreUidCallListener;
import hu.priviren.base.communication.model.NamedEntityModel;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.withtoken.PlaylistsByGenreUidCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.PlaylistAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

public class FeaturedPlaylistByGenreFragment extends BaseMainFragment implements FeaturedPlaylistByGenreUidCallListener {
    /**
     * Arguments key for the parcelable genre entity that newInstance stores and onActivityCreated
     * reads.
     */
    public static final String NAMEDENTITYITEM = "namedentityitem";
    private ListView listView;

    private PlaylistAdapter adapter;
    private PlaylistsByGenreUidCall getPlaylistsByGenreUidCall;

    public static FeaturedPlaylistByGenreFragment newInstance(NamedEntityModel namedEntityItem) {
        FeaturedPlaylistByGenreFragment fragment = new FeaturedPlaylistByGenreFragment();
        Bundle args = new Bundle();
        args.putParcelable(NAMEDENTITYITEM, namedEntityItem);
        fragment.setArguments(args);
        return fragment;
    }

    public FeaturedPlaylistByGenreFragment() {
        // Required empty public constructor
    }

    @Override
    public void featuredPlaylistByGenreUidCallOnSuccess(final ArrayList<PlaylistModel> playlists) {
        hideLoadingDialog();
        // A detached fragment or a null result leaves the list without an adapter.
        if (isAdded() && playlists != null) {
            adapter = new PlaylistAdapter(getActivity(), playlists);
            adapter.setFragment(this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void featuredPlaylistByGenreUidCallOnFailure(final String error) {
        hideLoadingDialog();
        serverErrorAlert(error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.playlistgenre, container, false);

        listView = (ListView) inflatedView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps before the adapter exists do nothing.
                if (adapter != null) {
                    PlaylistModel playlistModel = adapter.getItem(i);
                    mainActivity.onAddOpenSubFragment(FeaturedPlaylistMainFragment.newInstance(playlistModel), true);
                }
            }
        });
        return inflatedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments or a stored entity, no request is made, no dialog is shown and the
        // list stays empty.
        if (getArguments() != null) {
            NamedEntityModel item = getArguments().getParcelable(NAMEDENTITYITEM);
            if (item != null) {
                getPlaylistsByGenreUidCall = new PlaylistsByGenreUidCall(getActivity(), CommunicationBase.getInstance(getActivity()), item.getUid(), this);
                showLoadingDialog();
                getPlaylistsByGenreUidCall.call();
            }
        }
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.PLAYLIST));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the playlist request if the view is destroyed before it finishes.
        cancelServerRequest(getPlaylistsByGenreUidCall);
    }
}
