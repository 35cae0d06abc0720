/*
 * Lists genres of featured playlists fetched from the server, and a tap on a genre opens
 * FeaturedPlaylistByGenreFragment for it as a sub-fragment. onActivityCreated builds a
 * FeaturedPlaylistGenreCategoryCall with this fragment as listener and starts it without a loading
 * dialog. A success sets a new adapter on the list; a failure shows a short toast only while the
 * fragment is attached. onDestroyView cancels the call along with the view.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.FeaturedPlaylistGenreCategoryCallListener;
import hu.priviren.base.communication.model.NamedEntityModel;
import hu.priviren.base.communication.withtoken.FeaturedPlaylistGenreCategoryCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.GenrePlaylistAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

public class PlaylistsGenresFragment extends BaseMainFragment implements FeaturedPlaylistGenreCategoryCallListener {

	private FeaturedPlaylistGenreCategoryCall featuredPlaylistGenreCategoryCall;
	
	private GenrePlaylistAdapter adapter;
	private ListView listView;
	
	public static PlaylistsGenresFragment newInstance() {
		return new PlaylistsGenresFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playlistgenre, container, false);
		
		listView = (ListView)view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before the first success there is no adapter, so taps are ignored rather than
				// read from a missing adapter.
				if(adapter != null) {
					NamedEntityModel ne = adapter.getItem(position);
					
					FeaturedPlaylistByGenreFragment fpg = FeaturedPlaylistByGenreFragment.newInstance(ne);
					mainActivity.onAddOpenSubFragment(fpg, true);
				}
			}
		});
		
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        featuredPlaylistGenreCategoryCall = new FeaturedPlaylistGenreCategoryCall(getActivity(), CommunicationBase.getInstance(getActivity()), 
        		this);
        
        featuredPlaylistGenreCategoryCall.call();
        
	}
	
	@Override
	public void featuredPlaylistGenreCategoryCallOnSuccess(ArrayList<NamedEntityModel> genres) {
	
		// Unlike the category screen, the result is not checked for null before the adapter is
		// built.
		adapter = new GenrePlaylistAdapter(getActivity(), genres);
		listView.setAdapter(adapter);		
	}
	
	@Override
	public void featuredPlaylistGenreCategoryCallOnFailure(String error) {
		// The failure can come after the fragment is detached, when getActivity gives no context
		// for the toast.
		if(isAdded()) {
			Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initActionBarTitle() {
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops a request that was started in onActivityCreated but has not
		// answered before the view went.
		cancelServerRequest(featuredPlaylistGenreCategoryCall);
	}
	
}
