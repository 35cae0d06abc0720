/*
 * A base for fragments hosted by a BaseActivity. It keeps a typed reference to the host and routes
 * loading-dialog and server-error handling through it. Each helper does nothing when the fragment
 * is detached or the host is not a BaseActivity.
 */
package hu.priviren.gaan.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import hu.priviren.base.communication.AsyncBaseCall;
import hu.priviren.gaan.BaseActivity;
import hu.priviren.gaan.R;

public abstract class BaseFragment extends Fragment {
	
	protected BaseActivity baseActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof BaseActivity){
			baseActivity = (BaseActivity) activity;
		}
	}

	/**
	 * The message argument is ignored. It always hides the loading dialog and shows the generic
	 * server error toast while attached.
	 */
	protected void serverErrorAlert(String str){
		hideLoadingDialog();
		if (isAdded()){
			Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void showLoadingDialog(){
		if (isAdded() && baseActivity != null){
			baseActivity.showLoadingDialog();
		}
	}
	
	synchronized protected void hideLoadingDialog(){
		if (isAdded() && baseActivity != null){
			baseActivity.hideLoadingDialog();
		}
	}
	
    /**
     * Accepts null, so callers can cancel requests they may never have started.
     */
    protected void cancelServerRequest(AsyncBaseCall call) {
    	if (call != null){
			call.cancel();	
    	}
	}
	
}
