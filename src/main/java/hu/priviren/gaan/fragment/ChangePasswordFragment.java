/*
 * Lets the user change their password. One shared TextWatcher enables the button only while all
 * three fields are non-empty. On click, a new password that matches its confirmation is sent with
 * ChangePasswordCall while the loading dialog shows, and the result code picks a toast. On success
 * the button is disabled and the new password is saved as a SIMPLE auto-login. Any pending call is
 * cancelled in onDestroyView.
 */
package hu.priviren.gaan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import hu.priviren.base.communication.listener.ChangePasswordCallListener;
import hu.priviren.base.communication.withtoken.ChangePasswordCall;
import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.EditTextWithFont;
import hu.priviren.gaan.model.AutoLoginModel;

public class ChangePasswordFragment extends BaseMainFragment {

    private EditTextWithFont oldPasswordEditText;

    private EditTextWithFont newPasswordEditText;

    private EditTextWithFont confirmPasswordEditText;

    private ButtonWithFont changePasswordButton;

    /**
     * Kept from the click until the success callback, so the saved auto-login password is the one
     * that was sent.
     */
    private String newPassword;

    /**
     * Kept so onDestroyView can cancel a request that is still pending.
     */
    private ChangePasswordCall changePasswordCall;

    /**
     * Fragment példányosítás
     *
     * @return new Instance
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        return fragment;
    }


    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.CHANGE_PASSWORD));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.changepassword,container,false);

        oldPasswordEditText = (EditTextWithFont) view.findViewById(R.id.oldPasswordEditText);
        // One watcher is shared by all three fields, so editing any of them re-evaluates the
        // button.
        oldPasswordEditText.addTextChangedListener(textWatcher);
        newPasswordEditText = (EditTextWithFont) view.findViewById(R.id.newPasswordEditText);
        newPasswordEditText.addTextChangedListener(textWatcher);
        confirmPasswordEditText = (EditTextWithFont) view.findViewById(R.id.confirmPasswordEditText);
        confirmPasswordEditText.addTextChangedListener(textWatcher);
        changePasswordButton = (ButtonWithFont) view.findViewById(R.id.changeButton);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });


        return view;
    }


    /**
     * Ellenőrizzük, hogy minden mező ki van-e töltve
     *
     * @return Ha minden mező ki van töltve, akkor true
     */
    private boolean isAllFieldFilled() {
        // Only checks for emptiness; a field holding just spaces counts as filled.
        return oldPasswordEditText.getEditableText().length() != 0 &&
                newPasswordEditText.getEditableText().length() != 0 &&
                confirmPasswordEditText.getEditableText().length() != 0;
    }

    /**
     * Szerver hívással módosítja a jelszót, ha az új jelszó és a megerősítés egyezik
     */
    private void changePassword() {
        String oldPassword = oldPasswordEditText.getEditableText().toString();
        newPassword = newPasswordEditText.getEditableText().toString();
        String confirmPassword = confirmPasswordEditText.getEditableText().toString();

        // The comparison is exact and case-sensitive; on a mismatch only a toast shows and no
        // request is made.
        if (newPassword.equals(confirmPassword)) {
            changePasswordCall = new ChangePasswordCall(getActivity(), CommunicationBase.getInstance(getActivity()), oldPassword, newPassword, new ChangePasswordCallListener() {

                @Override
                public void changePasswordCallOnSuccess(int result) {
                    // Hidden first on every result, before the isAdded check.
                    hideLoadingDialog();

                    if (isAdded()) {
                        // Code 0 means success and 1 shows the not-valid message; 2 and 3 show a
                        // generic error, and any other code shows nothing.
                        switch (result) {
                            case 0:
                                successPasswordChanged();
                                break;
                            case 1:
                                Toast.makeText(getActivity(), R.string.PASSWORD_NOT_VALID, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                            case 3:
                                Toast.makeText(getActivity(), R.string.UNKNOW_ERROR, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }

                @Override
                public void changePasswordCallOnFailure(String error) {
                    hideLoadingDialog();
                    if (isAdded())
                        Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            });

            // Shown before the call starts; both callbacks hide it again.
            showLoadingDialog();
            changePasswordCall.call();

        } else {
            Toast.makeText(getActivity(), R.string.PASSWORD_NOT_MATCH, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ha sikeres a jelszóváltás, akkor az autologin beállításaiban mentjük az új jelszót
     */
    private void successPasswordChanged() {
        // Disabled after success so the same change is not sent again; any later text edit
        // re-enables it through the watcher once all fields are filled.
        changePasswordButton.setEnabled(false);
        Toast.makeText(getActivity(), R.string.PASSWORD_CHANGE_SUCCESS, Toast.LENGTH_SHORT).show();


        AutoLoginModel autoLoginModel = AutoLoginModel.getAutoLogin(getActivity());

        // The stored auto-login switches to SIMPLE with the new password, so later automatic
        // logins use the changed credentials.
        autoLoginModel.setType(AutoLoginModel.LoginType.SIMPLE);
        autoLoginModel.setPassword(newPassword);
        autoLoginModel.save(getActivity());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The super call still runs BaseMainFragment's initActionBarTitle, so the title is set.
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // changePasswordCall is null if the button was never pressed, which cancelServerRequest
        // ignores.
        cancelServerRequest(changePasswordCall);
    }

    /**
     * A gomb csak akkor aktív, ha minden mező ki van töltve
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rechecks all three fields, not just the edited one, on every change.
            if (isAllFieldFilled()) {
                changePasswordButton.setEnabled(true);
            } else {
                changePasswordButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
