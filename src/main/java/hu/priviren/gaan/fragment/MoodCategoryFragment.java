/*
 * Shows mood categories fetched from the server and opens a featured-mood screen for the category
 * the user taps. The request object is built in onActivityCreated and fired from onResume. Its
 * success callback builds the adapter and attaches it to the list. Failures are passed to
 * serverErrorAlert, and any pending request is cancelled when the view is torn down.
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

public class MoodCategoryFragment extends BaseMainFragment implements CategoryCallListener  {

	private ListView listView;

	private CategoryAdapter adapter;

	private CategoryCall categoryCall;
	
	public static MoodCategoryFragment newInstance() {
		return new MoodCategoryFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.moodcategory, container, false);

		listView = (ListView) view.findViewById(android.R.id.list);
		
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Taps can only arrive once the list has rows, and rows exist only after
						// categoryCallOnSuccess has set the adapter, so adapter is non-null here.
						CategoryItemModel item= adapter.getItem(position);
						
						FeaturedMoodFragment featuredMoodFragment=FeaturedMoodFragment.newInstance(item);
						
						mainActivity.onAddOpenSubFragment(featuredMoodFragment, true);
					}
				});

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Built here because onResume, which runs after this, calls categoryCall.call() and needs
		// the object to exist.
		categoryCall = new CategoryCall(getActivity(),
				CommunicationBase.getInstance(getActivity()), 	"FeaturedMood", this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Load the categories only once; a kept adapter is reused
		if (adapter==null) {
			showLoadingDialog();
			categoryCall.call();
		}
	

	}
	
	@Override
	public void categoryCallOnSuccess(ArrayList<CategoryItemModel> list) {

		hideLoadingDialog();

		// The response can arrive after the fragment has been detached, when getActivity() would
		// be null. A null list leaves adapter null, so the next onResume repeats the request.
		if (isAdded()&&list!=null) {
			adapter = new CategoryAdapter(getActivity(), list);
			listView.setAdapter(adapter);
			
		}

	}

	@Override
	public void categoryCallOnFailure(String error) {
		serverErrorAlert(error);
	}


	@Override
	public void initActionBarTitle() {

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any pending category request when the view goes away.
		cancelServerRequest(categoryCall);
	}
	
}
