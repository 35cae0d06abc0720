/*
 * Lists featured-playlist categories loaded from the server and opens the playlists of the
 * category the user taps. onActivityCreated starts a CategoryCall with this fragment as its
 * listener and shows the loading dialog; the success callback hides it and fills the list, and the
 * failure callback shows a server error. onDestroyView cancels the call, so a request still
 * running is dropped with the view.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hu.priviren.base.communication.listener.CategoryCallListener;
import hu.priviren.base.communication.model.CategoryItemModel;
import hu.priviren.base.communication.withtoken.CategoryCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.CategoryAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

public class PlaylistsCategoryFragment extends BaseMainFragment implements CategoryCallListener {

	private CategoryCall categoryCall;
	
	private ListView listView;

	private CategoryAdapter adapter;
	
	public static PlaylistsCategoryFragment newInstance() {
		return new PlaylistsCategoryFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.featured_playlist_category, container, false);
		
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter is only set after a successful call; until then the list is empty and
				// this handler cannot fire.
				CategoryItemModel categoryItemModel = adapter.getItem(position);
				
				FeaturedPlaylistsFragment fpf = FeaturedPlaylistsFragment.newInstance(categoryItemModel);
				mainActivity.onAddOpenSubFragment(fpf, true);
			}
		});
		
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // "FeaturedPlaylist" is passed to the call as the category to fetch, and this fragment
        // gets the result through the listener methods below.
        categoryCall = new CategoryCall(getActivity(), CommunicationBase.getInstance(getActivity()), "FeaturedPlaylist", 
        		this);
        
        showLoadingDialog();
        
        categoryCall.call();
        
    }
	
	@Override
	public void categoryCallOnSuccess(ArrayList<CategoryItemModel> categorys) {
		hideLoadingDialog();
		
		// A null result leaves the list without an adapter, but the loading dialog is still
		// hidden.
		if(categorys != null) {
			adapter = new CategoryAdapter(getActivity(), categorys);
			listView.setAdapter(adapter);
		}
		
	}
	
	@Override
	public void categoryCallOnFailure(String error) {
		serverErrorAlert(error);		
	}

	@Override
	public void initActionBarTitle() {
		setActionBarTitle(getString(R.string.PLAYLIST));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelServerRequest(categoryCall);
	}
}
