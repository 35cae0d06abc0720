/*
 * A base for dialog fragments that may be shown as a real dialog or embedded in a screen.
 * initTitle runs on attach, so subclasses set title before onActivityCreated, which pushes it to a
 * MainActivity host only when isDialog is false.
 */
package hu.priviren.gaan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import hu.priviren.gaan.MainActivity;

public abstract class BaseDialogFragment extends DialogFragment {
	protected String title;

	protected boolean isDialog;

	public void setDialog(boolean isDialog){
		this.isDialog = isDialog;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		initTitle();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Removes the dialog's title bar. The window feature has to be requested before any
		// content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
		// Embedded fragments set the host activity's title, but only when the host is a
		// MainActivity.
		if (!isDialog){
			if ( getActivity() instanceof MainActivity){
				MainActivity mainActivity = (MainActivity)getActivity();
				mainActivity.setTitle(title);
			}
		}
	}
	
	protected abstract void initTitle();
}
