/*
 * Information screen: shows the app name and a fixed version text, and opens the terms-of-service
 * or privacy screen through the main activity.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.priviren.gaan.GaanApp;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.TextViewWithFont;

public class InformationFragment extends BaseMainFragment {
	
	private ButtonWithFont tosButton;
	private ButtonWithFont privacyButton;
	private TextViewWithFont appNameTextView;
	private TextViewWithFont appVersionTextView;
	
	public static InformationFragment newInstance() {
		return new InformationFragment();
	}
	
	@Override
	public void initActionBarTitle() {
		setActionBarTitle(getString(R.string.INFORMATIONS));
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.information, container, false);
		tosButton = (ButtonWithFont) view.findViewById(R.id.tosButton);
		tosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the terms screen as a sub-fragment on top of this one; the privacy button
				// below does the same with PrivacyFragment.
				mainActivity.onAddOpenSubFragment(TosFragment.newInstance(), true);
			}
		});
		privacyButton = (ButtonWithFont) view.findViewById(R.id.privacyButton);
		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.onAddOpenSubFragment(PrivacyFragment.newInstance(), true);
			}
		});
		appNameTextView = (TextViewWithFont) view.findViewById(R.id.appNameTextView);
		appVersionTextView = (TextViewWithFont) view.findViewById(R.id.appVersionTextView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Text is filled in here rather than at creation; the views were found in onCreateView,
		// which runs earlier.
		appNameTextView.setText(GaanApp.getAppName(getActivity()));
		appVersionTextView.setText("1.8 (build 13)");
	}
}
