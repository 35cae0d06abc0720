/*
 * Sign-in screen. login copies both fields into SignInCall and shows the loading dialog. A
 * positive answer saves the credentials as a SIMPLE auto-login, returns the username to the
 * calling activity with RESULT_OK and finishes it; a negative answer or an error shows a failure
 * dialog. Register, forgot-password and Facebook delegate to loginActivity. Callers can set
 * credentials and a register flag before changeFragment so that returning to this screen logs in
 * automatically.
 */
package hu.priviren.gaan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import hu.priviren.base.communication.listener.AuthTokenCallListener;
import hu.priviren.base.communication.withouttoken.SignInCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.EditTextWithFont;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.model.AutoLoginModel;

public class LoginFragment extends BaseLoginFragment implements AuthTokenCallListener {
	
	/**
	 * Key of the username extra in the result intent sent on successful sign-in.
	 */
	public static final String USERNAME = "username";
	
	private EditTextWithFont usernameEditText;
	private EditTextWithFont passwordEditText;
	private ButtonWithFont loginButton;
	private ButtonWithFont registerButton;
	private TextViewWithFont forgotPasswordTextView;
	private ButtonWithFont facebookButton;
	private ButtonWithFont googlePlusButton;
	private SignInCall signInCall;
	/**
	 * Hold the last submitted credentials; login overwrites them from the fields, and
	 * onAuthTokenSuccess saves these values, not the fields.
	 */
	private String username;
	private String password;
	private String facebookId;
	private boolean isFacebookRegisterLogin;
	private boolean isRegisterLogin;
	// Enables the login button only while both fields contain text.
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (isAllFieldFilled()) {
				loginButton.setEnabled(true);
			} else {
				loginButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}; 
	
	public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		return fragment;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, container, false);
		usernameEditText = (EditTextWithFont) view.findViewById(R.id.usernameEditText);
		passwordEditText = (EditTextWithFont) view.findViewById(R.id.passwordEditText);
		usernameEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				// The keyboard's Done action submits exactly like the button; returning true
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
					return true;
				}
				return false;
			}
		});
		loginButton = (ButtonWithFont) view.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
				GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "login");
			}
		});
		// Disabled until the text watcher sees both fields non-empty.
		loginButton.setEnabled(false);
		registerButton = (ButtonWithFont) view.findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginActivity.onAddOpenSubFragment(RegisterFragment.newInstance(), true);
			}
		});
		forgotPasswordTextView = (TextViewWithFont) view.findViewById(R.id.forgotPasswordTextView);
		forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginActivity.onAddOpenSubFragment(ForgotPasswordFragment.newInstance(), true);
			}
		});
		facebookButton = (ButtonWithFont) view.findViewById(R.id.facebookButton);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				facebookConnect();
				GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "facebook_login");
			}
		});
		googlePlusButton = (ButtonWithFont) view.findViewById(R.id.googlePlusButton);
		googlePlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				googlePlusConnect();
			}
		});
		return view;
	}
	
	private void facebookConnect() {
		loginActivity.facebookLogin();
	}
	
	private void googlePlusConnect() {
	
	}

	@Override
	protected void initActionBarTitle() {
		setActionBarTitle(getString(R.string.SIGNIN));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request object is built here, after the views exist, so login() relies on
		// onActivityCreated having run.
		signInCall = new SignInCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);
		GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.LOGIN_PAGE);
	}
	
	private boolean isAllFieldFilled() {
		// Only checks for length zero, so a field holding only spaces counts as filled.
		return usernameEditText.getEditableText().length() != 0 && passwordEditText.getEditableText().length() != 0;
	}
	
	private void login() {
		username = usernameEditText.getEditableText().toString();
		password = passwordEditText.getEditableText().toString();
		signInCall.setAuthData(username, password);
		loginActivity.showLoadingDialog();
		signInCall.call();
	}

	@Override
	public void onAuthTokenSuccess(boolean result) {
		loginActivity.hideLoadingDialog();
		if (result) {
			AutoLoginModel autoLoginModel = new AutoLoginModel();
			autoLoginModel.setType(AutoLoginModel.LoginType.SIMPLE);
			autoLoginModel.setUsername(username);
			autoLoginModel.setPassword(password);
			// Credentials are stored before finishing so a later launch can sign in without this
			// screen.
			autoLoginModel.save(getActivity());
			Intent intent = new Intent();
			intent.putExtra(USERNAME, username);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			showLoginErrorDialog(getActivity());
		}
	}

	@Override
	public void onAuthTokenFailure(String error) {
		loginActivity.hideLoadingDialog();
		if (isAdded()) {
			showLoginErrorDialog(getActivity());
		}
	}
	
	private void showLoginErrorDialog(Context context) {
		// getActivity() returns null once the fragment is detached; then no dialog is shown.
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.SIGNIN_FAILED);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	
	public void setIsFacebookRegisterLogin(boolean isFacebookRegisterLogin) {
		this.isFacebookRegisterLogin = isFacebookRegisterLogin;
	}
	
	@Override
	public void changeFragment() {
		super.changeFragment();
		// After registration, fills both fields with the stored credentials and signs in. The flag
		// is cleared first so a later changeFragment does not sign in again.
		if (isRegisterLogin) {
			isRegisterLogin = false;
			usernameEditText.setText(username);
			passwordEditText.setText(password);
			login();
		} else if (isFacebookRegisterLogin) {
			// After a Facebook registration the Facebook login starts again once; the flag is
			// cleared so it runs only this time.
			isFacebookRegisterLogin = false;
			facebookConnect();
		}
	}
	
	public void setIsRegisterLogin(boolean isRegisterLogin) {
		this.isRegisterLogin = isRegisterLogin;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels a pending sign-in when the screen stops so its callback does not act on a
		// stopped fragment.
		cancelServerRequest(signInCall);
	}
}
