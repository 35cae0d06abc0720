/*
 * Lists all genres from the server and starts playback of a genre when its row is tapped, sending
 * a play event to GoogleTracker. The call is built in onActivityCreated, which also records a
 * screen view, and it is fired from onResume. A successful response fills the list through a new
 * adapter. A failed one hides the loading dialog and shows a short server-error toast if the
 * fragment is still attached. The pending call is cancelled in onDestroyView.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.AllGenreCallListener;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.withtoken.AllGenreCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.GenreMoodAdapter;
import hu.priviren.gaan.communication.CommunicationBase;

import java.util.ArrayList;

public class MoodGenresFragment extends BaseMainFragment implements AllGenreCallListener  {

	private ListView listView;

	private GenreMoodAdapter adapter;

	private AllGenreCall allGenreCall;
	
	
	public static MoodGenresFragment newInstance() {
		return new MoodGenresFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.moodgenre, container, false);

		listView = (ListView) view.findViewById(android.R.id.list);
		
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Ignores taps until a loaded, non-empty adapter exists, so
						// getItem(position) has data to return.
						if (adapter!=null&&adapter.getCount()>0) {
							GenreModel model=adapter.getItem(position);
							PlayGenre(model);
							// The play event is sent only for a tapped row that passed the guard,
							// after PlayGenre was called.
							GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY,GoogleTracker.PLAY_GENRE_RADIO_ACTION);
						}
						
					}
				});

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		allGenreCall = new AllGenreCall(getActivity(),
				CommunicationBase.getInstance(getActivity()), this);
		// Records the screen view once per activity creation rather than on every resume.
		GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.RADIO_PAGE);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Load the genres only once; a kept adapter is reused
		if (adapter==null) {
			showLoadingDialog();
			allGenreCall.call();
		}

	}
	
	@Override
	public void allGenreCallOnSuccess(ArrayList<GenreModel> list) {

		hideLoadingDialog();

		// Skips the update if the callback arrives after the fragment has been detached, when
		// getActivity() would be null and the list view is no longer shown.
		if (isAdded()) {
			adapter = new GenreMoodAdapter(getActivity(), list);
			listView.setAdapter(adapter);
			
		}

	}

	@Override
	public void initActionBarTitle() {

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelServerRequest(allGenreCall);
	}
	
	@Override
	public void allGenreCallOnFailure(String error) {
		hideLoadingDialog();
		
		// The toast needs an attached activity as its context.
		if (isAdded()) {
			Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
		}
	}
	
}
