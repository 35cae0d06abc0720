/*
 * Loads the artists similar to one given artist and shows them in a grid; tapping an artist opens
 * that artist's page. newInstance sets the artist through the setter before the fragment is shown.
 * The request is made once in onActivityCreated, and its reply builds the adapter that the click
 * listener reads from.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.SimiliarArtistCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.withtoken.SimiliarArtistCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.ArtistAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

public class SimiliarArtists extends BaseMainFragment{
    /**
     * Held in a plain field rather than in the fragment arguments; when it is null, no request is
     * made.
     */
    private ArtistModel artistModel;
    private GridView gridView;
    private SimiliarArtistCall similiarArtistCall;
    private ArtistAdapter adapter;

    public static SimiliarArtists newInstance(ArtistModel artistModel){
        SimiliarArtists similiarArtists = new SimiliarArtists();
        similiarArtists.setArtistModel(artistModel);
        return similiarArtists;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.similiar_artist, container, false);
        gridView = (GridView)view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter stays null until the reply arrives, so taps before then do nothing.
                if(adapter != null){
                    ArtistModel artist = adapter.getItem(i);
                    mainActivity.onAddOpenSubFragment(ArtistMainFragment.newInstance(artist), true);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an artist, the grid stays empty and no loading dialog is shown.
        if(artistModel  != null){
            similiarArtistCall = new SimiliarArtistCall(getActivity(), CommunicationBase.getInstance(getActivity()), artistModel.getUid(), new SimiliarArtistCallListener() {
                @Override
                public void similiarArtistCallOnSuccess(ArrayList<ArtistModel> list) {
                    hideLoadingDialog();
                    // The request may finish after the fragment has left its activity, so the
                    // views and context are used only while it is still added.
                    if(isAdded()) {
                        adapter = new ArtistAdapter(getActivity(), list);
                        gridView.setAdapter(adapter);
                    }
                }

                @Override
                public void similiarArtistCallOnFailure(String erro) {
                    hideLoadingDialog();
                    if(isAdded()) {
                        Toast.makeText(SimiliarArtists.this.getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The dialog is shown before the call and hidden in both callbacks.
            showLoadingDialog();
            similiarArtistCall.call();
        }
    }

    public void setArtistModel(ArtistModel artistModel) {
        this.artistModel = artistModel;
    }

    @Override
    public void initActionBarTitle() {

    }
}
