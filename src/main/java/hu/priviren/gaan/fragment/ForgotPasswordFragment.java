/*
 * Lets the user request a password reset by email. The send button is enabled only while the email
 * field holds text. Both the button and the keyboard's done action start the same reset request.
 * The request object is built in onActivityCreated, and the server's result code picks which
 * message is shown.
 */
package hu.priviren.gaan.fragment;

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
import android.widget.Toast;

import hu.priviren.base.communication.listener.ResetPasswordListener;
import hu.priviren.base.communication.withouttoken.ResetPasswordCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.EditTextWithFont;

public class ForgotPasswordFragment extends BaseLoginFragment {
    /**
     * Email input; pressing done on the keyboard sends the request.
     */
    private EditTextWithFont emailEditText;

    private ButtonWithFont sendButton;

    /**
     * Created in onActivityCreated and reused for every send; cancelled when the view is
     * destroyed.
     */
    private ResetPasswordCall resetPasswordCall;

    /**
     * Create new ForgotPassword intance
     *
     * @return ForgotPasswordFragment intance
     */
    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forgot_password, container, false);

        emailEditText = (EditTextWithFont) v.findViewById(R.id.emailEditText);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false, so the system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    send();
                    handled = true;
                }
                return handled;
            }
        });


        sendButton = (ButtonWithFont) v.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Keeps the send button's enabled state matched to whether the field is empty.
        emailEditText.addTextChangedListener(textWatcher);

        return v;
    }

    /**
     * Reads the current text, gives it to the existing request and runs it with the loading dialog
     * up. It relies on onActivityCreated having created resetPasswordCall.
     */
    private void send() {
        String email = emailEditText.getEditableText().toString();
        resetPasswordCall.setEmail(email);
        showLoadingDialog();
        resetPasswordCall.call();
    }

    @Override
    protected void initActionBarTitle() {
        setActionBarTitle(getString(R.string.FORGOT_PASSWORD));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        resetPasswordCall = new ResetPasswordCall(getActivity(), CommunicationBase.getInstance(getActivity()), new ResetPasswordListener() {
            @Override
            public void resetPasswordOnSuccess(int code) {
                hideLoadingDialog();
                if (isAdded()) {
                    // Code 0 means the reset succeeded, 1 that the email does not exist and 2 that
                    // it is not valid; any other code shows nothing.
                    switch (code) {
                        case 0:
                            Toast.makeText(getActivity(), R.string.FORGOTPASSWORD_SUCCESS, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(getActivity(), R.string.SIGNUP_EMAILNOTEXISTS, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(getActivity(), R.string.SIGNUP_EMAILNOTVALID, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void resetPasswordCallOnFailure(String error) {
                hideLoadingDialog();
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });

        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.FORGOT_PWD_PAGE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending reset, so its callbacks do not act after the view is gone.
        cancelServerRequest(resetPasswordCall);
    }

    /**
     * Created with the fragment, before onCreateView; it reads emailEditText and sendButton only
     * when the text changes, and by then both are set.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only for non-empty text; for example, deleting the last
            // character disables it. Before any edit, it keeps the state the layout gives it.
            if (emailEditText.getEditableText().length() != 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


}
