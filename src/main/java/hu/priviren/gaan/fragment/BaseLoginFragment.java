/*
 * The same helper set as BaseFragment, but for fragments hosted by LoginActivity, plus title
 * handling. Each subclass supplies initActionBarTitle. It runs once the activity is created and
 * again through changeFragment, and it sets the title through setActionBarTitle only when the host
 * is a LoginActivity.
 */
package hu.priviren.gaan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import hu.priviren.base.communication.AsyncBaseCall;
import hu.priviren.gaan.LoginActivity;
import hu.priviren.gaan.R;

public abstract class BaseLoginFragment extends Fragment {
	
	protected LoginActivity loginActivity;
	
	/**
	 * Lets the host refresh the title when this fragment comes back into view, without waiting for
	 * a new onActivityCreated.
	 */
	public void changeFragment(){
		initActionBarTitle();
	}
	
	public void setActionBarTitle(String actionBarTitle){
		if (loginActivity != null){
			loginActivity.setTitle(actionBarTitle);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if ( activity instanceof LoginActivity){
			loginActivity = (LoginActivity)activity;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initActionBarTitle();
	}

	/**
	 * The message argument is ignored. It hides the loading dialog and shows the generic server
	 * error toast only while attached.
	 */
	protected void serverErrorAlert(String str){
		hideLoadingDialog();
		if (isAdded()){
			Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected abstract void initActionBarTitle();
	
	protected void showLoadingDialog(){
		if (isAdded() && loginActivity!=null){
			loginActivity.showLoadingDialog();
		}
	}
	
	/**
	 * Does nothing when detached or when the host is not a LoginActivity, so late network
	 * callbacks can call it without checking.
	 */
	synchronized protected void hideLoadingDialog(){
		if (isAdded() && loginActivity!=null){
			loginActivity.hideLoadingDialog();
		}
	}
	
    protected void cancelServerRequest(AsyncBaseCall call) {
    	if (call != null){
			call.cancel();	
    	}
	}
	
}
