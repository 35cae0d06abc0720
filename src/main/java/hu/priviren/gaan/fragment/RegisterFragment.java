/*
 * Runs the sign-up screen: four text fields and a terms checkbox gate the register button, and a
 * tap on it sends a sign-up request built from the field values. The text watcher and the checkbox
 * listener apply the same test, so the button is enabled only while all four fields hold text and
 * the box is ticked, in whichever order the user gets there. register checks that the two
 * passwords match, shows the loading dialog and starts the call. The call's listener hides the
 * dialog and turns each result code from 0 to 6 into a toast, and marks the field a code concerns
 * with an error. On code 0 the credentials go to the login fragment and this screen is popped.
 */
package hu.priviren.gaan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.SignUpCallListener;
import hu.priviren.base.communication.withouttoken.SignUpCall.SignUpParameter;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.communication.SignUpCall;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.EditTextWithFont;
import hu.priviren.gaan.custom.TextViewWithFont;

/**
 * loginActivity, showLoadingDialog, hideLoadingDialog, setActionBarTitle and cancelServerRequest
 * are not declared here; they come through BaseLoginFragment.
 */
public class RegisterFragment extends BaseLoginFragment {

    private ButtonWithFont registerButton, facebookButton, googlePlusButton;
    private EditTextWithFont usernameEditText, emailEditText, passwordEditText, rePasswordEditText;
    private TextViewWithFont tosTextView;
    private CheckBox tosCheckBox;
    /**
     * Holds the most recent sign-up request so onDestroyView can hand it to cancelServerRequest;
     * it stays null until register gets past the password check.
     */
    private SignUpCall signUpCall;

    public RegisterFragment() {
        // Required empty public constructor
    }

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();

        return fragment;
    }

    /**
     * True only when each of the four fields holds at least one character. Spaces count as
     * content, so a field of only blanks passes, and no format is checked here; the server reports
     * bad values through the result codes.
     */
    private boolean isAllFieldFilled() {
        return usernameEditText.getEditableText().length() == 0 || emailEditText.getEditableText().length() == 0 || passwordEditText.getEditableText().length() == 0 || rePasswordEditText.getEditableText().length() == 0 ? false : true;
    }

    /**
     * One watcher instance is shared by all four fields, so an edit in any of them re-runs the
     * same enable test.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs on each text change, so the button follows the fields live; e.g. clearing the email
        // field while the box is ticked disables it at once.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(isAllFieldFilled() && tosCheckBox.isChecked())
                registerButton.setEnabled(true);
            else
                registerButton.setEnabled(false);
        }

        public void afterTextChanged(Editable s) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.register, container, false);

        usernameEditText = (EditTextWithFont) view.findViewById(R.id.usernameEditText);
        usernameEditText.addTextChangedListener(textWatcher);

        emailEditText = (EditTextWithFont) view.findViewById(R.id.emailEditText);
        emailEditText.addTextChangedListener(textWatcher);

        passwordEditText = (EditTextWithFont) view.findViewById(R.id.passwordEditText);
        passwordEditText.addTextChangedListener(textWatcher);

        rePasswordEditText = (EditTextWithFont) view.findViewById(R.id.rePasswordEditText);
        rePasswordEditText.addTextChangedListener(textWatcher);
        rePasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The mode is set on the activity's window, not on this field, so it stays in
                    // force for that window until some other code sets another mode.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    handled = true;
                }
                // Returning false for any other action leaves that action to the text view's
                // default handling.
                return handled;
            }
        });

        registerButton = (ButtonWithFont) view.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // register runs first, and the tracking event is sent even when register stops at
                // a password mismatch.
                register();
                GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "register");
            }
        });

        facebookButton = (ButtonWithFont) view.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                facebookRegister();
            }
        });

        googlePlusButton = (ButtonWithFont) view.findViewById(R.id.googlePlusButton);
        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googlePlusRegister();
            }
        });

        tosTextView = (TextViewWithFont) view.findViewById(R.id.tosTextView);
        tosCheckBox = (CheckBox) view.findViewById(R.id.tosCheckBox);
        tosCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same test as the text watcher, with the checkbox state taken from the event;
                // unticking disables the button even when all fields are filled.
                if(isChecked && isAllFieldFilled())
                    registerButton.setEnabled(true);
                else
                    registerButton.setEnabled(false);

            }
        });

        return view;
    }

    public void register() {
        final String username = usernameEditText.getEditableText().toString();
        final String email = emailEditText.getEditableText().toString();
        final String password = passwordEditText.getEditableText().toString();
        final String rePassword = rePasswordEditText.getEditableText().toString();

        // String.equals compares exactly, so a case difference or a trailing space makes the
        // passwords differ; when reached through the button, both fields are already non-empty.
        if(password.equals(rePassword)) {
            SignUpParameter param = new SignUpParameter();
            param.setUsername(username);
            param.setEmail(email);
            param.setPassword(password);
            // The culture sent is fixed to "en" whatever the device language is.
            param.setCulture("en");

            signUpCall = new SignUpCall(getActivity(), CommunicationBase.getInstance(getActivity()), param, new SignUpCallListener() {
                @Override
                public void signUpCallOnSuccess(int resultCode) {
                    // The dialog is hidden before the isAdded check, so the hide is requested even
                    // when the fragment was detached while the request ran.
                    hideLoadingDialog();

                    // After detach, getActivity returns null and getString throws, so a late
                    // result must not touch the UI.
                    if (isAdded()) {
                        // A code outside 0 to 6 matches no case and shows no message, leaving only
                        // the hidden dialog.
                        switch (resultCode) {
                            case 0:
                                Toast.makeText(getActivity(), R.string.SIGNUP_SUCCESS, Toast.LENGTH_SHORT).show();
                                // username and password are the values captured when the request
                                // was sent. The login fragment gets them, along with the
                                // register-login flag, before this screen is popped. If no
                                // LoginFragment is found, this screen stays open after the success
                                // toast.
                                Fragment loginFragment = loginActivity.getFragment(LoginFragment.class.getName());

                                if (loginFragment instanceof LoginFragment) {
                                    LoginFragment fragment = ((LoginFragment) loginFragment);
                                    fragment.setIsRegisterLogin(true);
                                    fragment.setUsername(username);
                                    fragment.setPassword(password);
                                    loginActivity.popFragment();
                                }
                                break;
                            case 1:
                                Toast.makeText(getActivity(), R.string.SIGNUP_EMAILNOTVALID, Toast.LENGTH_SHORT).show();
                                emailEditText.setError(getString(R.string.SIGNUP_EMAILNOTVALID));
                                break;
                            case 2:
                                Toast.makeText(getActivity(), R.string.SIGNUP_USERNAMENOTVALID, Toast.LENGTH_SHORT).show();
                                usernameEditText.setError(getString(R.string.SIGNUP_USERNAMENOTVALID));
                                break;
                            case 3:
                                Toast.makeText(getActivity(), R.string.SIGNUP_EMAILALREADYEXISTS, Toast.LENGTH_SHORT).show();
                                emailEditText.setError(getString(R.string.SIGNUP_EMAILALREADYEXISTS));
                                break;
                            case 4:
                                Toast.makeText(getActivity(), R.string.SIGNUP_PASSWORDNOTVALID, Toast.LENGTH_SHORT).show();
                                passwordEditText.setError(getString(R.string.SIGNUP_PASSWORDNOTVALID));
                                break;
                            case 5:
                                Toast.makeText(getActivity(), R.string.SIGNUP_USERNAMEALREADYEXISTS, Toast.LENGTH_SHORT).show();
                                usernameEditText.setError(getString(R.string.SIGNUP_USERNAMEALREADYEXISTS));
                                break;
                            case 6:
                                Toast.makeText(getActivity(), R.string.SIGNUP_UNKNOWEDERROR, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }

                @Override
                public void signUpCallOnFailure(String error) {
                    hideLoadingDialog();
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            showLoadingDialog();
            signUpCall.call();
        }else{
            // A mismatch sends nothing and sets no field error; signUpCall keeps whatever value it
            // had before.
            Toast.makeText(getActivity(), R.string.PASSWORD_NOT_MATCH, Toast.LENGTH_SHORT).show();
        }
    }

    public void facebookRegister() {
        // Hands a new FacebookRegisterFragment to the login activity to open; nothing on this form
        // is checked first.
        loginActivity.onAddOpenSubFragment(FacebookRegisterFragment.newInstance(), true);
    }

    public void googlePlusRegister() {

    }

    @Override
    protected void initActionBarTitle() {
        setActionBarTitle(getString(R.string.SIGNUP));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The TOS_ACCEPT text is copied into a spannable so that part of it can carry a click
        // handler and a colour.
        SpannableString ss = new SpannableString(getString(R.string.TOS_ACCEPT));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // A tap on the marked part opens the terms screen through the login activity.
                loginActivity.onAddOpenSubFragment(TosFragment.newInstance(), true);
            }
        };

        String str = getString(R.string.TOS_ACCEPT);
        String subStr = getString(R.string.TOS_ACCEPT_POSTFIX);
        int startIndex = str.indexOf(subStr);

        ss.setSpan(clickableSpan, startIndex, startIndex + subStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.RED), startIndex, startIndex + subStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tosTextView.setText(ss);
        // Without LinkMovementMethod the text view does not pass taps on to the ClickableSpan.
        tosTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The screen view is reported each time onActivityCreated runs, so a recreated fragment
        // reports it again.
        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.REGISTER_PAGE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands the last sign-up request to cancelServerRequest once the view is gone; signUpCall
        // is still null here if no request was ever sent.
        cancelServerRequest(signUpCall);
    }
}
