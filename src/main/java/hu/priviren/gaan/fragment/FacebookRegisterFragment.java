/*
 * Collects a username and email for a Facebook sign-up and sends the sign-up request. The register
 * button is enabled only while both fields are non-empty and the terms checkbox is ticked. When
 * newInstance supplied a Facebook id, a click calls register() at once; otherwise the login
 * activity runs the Facebook flow, whose result comes back as a local broadcast on
 * GET_FACEBOOK_TOKEN and then leads to register(). A zero result hands the Facebook id to the
 * login fragment and pops the back stack, and other codes become toasts. The receiver lives from
 * onActivityCreated to onDestroyView, and onStop hands the sign-up call to cancelServerRequest.
 */
package hu.priviren.gaan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import hu.priviren.base.communication.listener.FacebookSSOSignUpCallListener;
import hu.priviren.base.communication.withouttoken.FacebookSSOSignUpCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.LoginActivity;
import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.EditTextWithFont;
import hu.priviren.gaan.custom.TextViewWithFont;

public class FacebookRegisterFragment extends BaseLoginFragment {

	/**
	 * Action the receiver is filtered on in onActivityCreated; the sender of the Facebook result
	 * must broadcast under this same string.
	 */
	public static String GET_FACEBOOK_TOKEN = "getfacebooktoken";
	private EditTextWithFont usernameEditText;
	private EditTextWithFont emailEditText;
	private ButtonWithFont registerButton;
	private CheckBox tosCheckBox;
	private TextViewWithFont tosTextView;

	/**
	 * Stays null until newInstance(email, id) or the broadcast sets it, and its nullness decides
	 * what a click on the register button does.
	 */
	private String facebookId;
	/**
	 * When set before the view exists, it prefills both text fields in onActivityCreated;
	 * register() overwrites it with the typed email.
	 */
	private String email;

	private FacebookRegisterReceiver receiver;

	private FacebookSSOSignUpCall facebookSSOSignUpCall;

	/**
	 * Both edit texts share this watcher, and the checkbox listener applies the same test, so a
	 * change to any of the three inputs re-evaluates the button.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (isAllFieldFilled() && tosCheckBox.isChecked()) {
				registerButton.setEnabled(true);
			} else {
				registerButton.setEnabled(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The setters run before the fragment is attached, so the values are already in place when
	 * onActivityCreated prefills the fields.
	 */
	public static FacebookRegisterFragment newInstance(String email,
			String facebookId) {

		FacebookRegisterFragment fragment = new FacebookRegisterFragment();
		fragment.setEmail(email);
		fragment.setFacebookId(facebookId);
		return fragment;
	}

	public static FacebookRegisterFragment newInstance() {

		FacebookRegisterFragment fragment = new FacebookRegisterFragment();
		return fragment;
	}

	@Override
	protected void initActionBarTitle() {
		setActionBarTitle(getString(R.string.FACEBOOK_REGISTER));

	}

	/**
	 * Only emptiness is checked here; the email format is not checked, and the server reports a
	 * bad address as result 1.
	 */
	private boolean isAllFieldFilled() {
		if (usernameEditText.getEditableText().length() == 0
				|| emailEditText.getEditableText().length() == 0) {
			return false;
		} else {

			return true;
		}
	}

	/**
	 * Pops the whole back stack inclusively, repeated once for each entry counted before the first
	 * pop, so only the fragment shown beneath every entry remains.
	 */
	private void goToLogin() {
		getActivity().getSupportFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_NONE);
		int size = getActivity().getSupportFragmentManager()
				.getBackStackEntryCount();
		for (int i = 0; i < size; i++) {

			getActivity().getSupportFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.facebook_register, container, false);
		usernameEditText = (EditTextWithFont) view
				.findViewById(R.id.usernameEditText);
		usernameEditText.addTextChangedListener(textWatcher);
		emailEditText = (EditTextWithFont) view
				.findViewById(R.id.emailEditText);
		emailEditText.addTextChangedListener(textWatcher);
		registerButton = (ButtonWithFont) view
				.findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no id yet, the Facebook login must run first; the loading dialog stays up
				// until the broadcast arrives and either register() runs or the dialog is hidden.
				if (facebookId == null) {
					showLoadingDialog();
					loginActivity.facebookRegister();
				} else {
					register();
				}

			}
		});
		tosTextView = (TextViewWithFont) view.findViewById(R.id.tosTextView);
		tosCheckBox = (CheckBox) view.findViewById(R.id.tosCheckBox);
		tosCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && isAllFieldFilled()) {
					registerButton.setEnabled(true);
				} else {
					registerButton.setEnabled(false);
				}
			}
		});

		return view;
	}

	private void register() {
		// The external id joins the Facebook id and the static token kept by LoginActivity; for
		// example, id 123 and token abc give "123|access_token=abc".
		String username = usernameEditText.getEditableText().toString();
		email = emailEditText.getEditableText().toString();
		String externalUserId = facebookId + "|access_token="
				+ LoginActivity.FacebookAccessToken;
		facebookSSOSignUpCall = new FacebookSSOSignUpCall(getActivity(),
				CommunicationBase.getInstance(getActivity()), username, email,
				externalUserId, new FacebookSSOSignUpCallListener() {

					@Override
					public void onFacebookSSOSignUpCallSuccess(int result) {
						hideLoadingDialog();
						// Zero means success: the login fragment is looked up by class name,
						// marked for a Facebook login with this id, and then the stack is popped.
						// If no LoginFragment is found, nothing else happens.
						if (result == 0) {
							Fragment loginFragment = loginActivity
									.getFragment(LoginFragment.class.getName());
							if (loginFragment instanceof LoginFragment) {

								((LoginFragment) loginFragment)
										.setIsFacebookRegisterLogin(true);
								((LoginFragment) loginFragment)
										.setFacebookId(facebookId);
								goToLogin();
							}
						} else if (isAdded()) {
							String msg = getString(R.string.SIGNUP_UNKNOWEDERROR);
							switch (result) {
							case 1:
								msg = getString(R.string.SIGNUP_EMAILNOTVALID);
								break;
							case 2:
								msg = getString(R.string.SIGNUP_EMAILALREADYEXISTS);
								break;
							case 3:
								msg = getString(R.string.SIGNUP_USERNAMEALREADYEXISTS);
								break;

							default:

								break;
							}
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFacebookSSOSignUpCallFailure(String error) {
						// A failure dismisses the dialog and tells of the server error.
						serverErrorAlert(error);

					}
				});
		// The dialog opens before the request is sent; the success callback hides it on every
		// result.
		showLoadingDialog();
		facebookSSOSignUpCall.call();
		GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION,
				"facebook_register");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver stays registered until onDestroyView, so a Facebook result arriving while
		// the view exists reaches register().
		receiver = new FacebookRegisterReceiver();
		IntentFilter intentFilter = new IntentFilter(GET_FACEBOOK_TOKEN);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver, intentFilter);
		SpannableString ss = new SpannableString(getString(R.string.TOS_ACCEPT));
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				loginActivity.onAddOpenSubFragment(TosFragment.newInstance(),
						true);
			}
		};
		// Only the postfix substring is made clickable and red, so it must occur inside
		// TOS_ACCEPT. Otherwise indexOf returns -1, and setSpan gets a negative start and throws.
		String str = getString(R.string.TOS_ACCEPT);
		String postfix = getString(R.string.TOS_ACCEPT_POSTFIX);

		int index = str.indexOf(postfix);
		ss.setSpan(clickableSpan, index, index + postfix.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.RED), index, index
				+ postfix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tosTextView.setText(ss);
		// Without LinkMovementMethod, the ClickableSpan would not receive taps.
		tosTextView.setMovementMethod(LinkMovementMethod.getInstance());
		if (email != null) {
			String emailParts[] = email.split("@");
			usernameEditText.setText(emailParts[0]);
			emailEditText.setText(email);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// The sign-up call is still null here until register() has run at least once.
		cancelServerRequest(facebookSSOSignUpCall);
	}

	public void setEmail(String email) {
		this.email = email;

	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;

	}

	/**
	 * Extras mean the Facebook flow produced a result, so the id is read from "facebookid" and
	 * registration proceeds. No extras means the flow ended without one, so only the dialog is
	 * closed. Broadcasts arriving while detached are ignored.
	 */
	private class FacebookRegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isAdded()) {
				if (intent.getExtras() != null) {
					facebookId = intent.getStringExtra("facebookid");
					String facebookEmail = intent
							.getStringExtra("facebookemail");
					register();
				} else {
					hideLoadingDialog();
				}
			}

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(receiver);
	}

}
