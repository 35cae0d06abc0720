/*
 * Robolectric tests that use the account screens the way a user does: they fill fields, click
 * buttons and spans, press back or home, then wait with Backend.await for the asynchronous reply.
 * A reply shows up as a toast, an alert, a shown fragment or the activity finishing. Backend.shown
 * is used to fetch the displayed fragment of a given class, so each step also checks that
 * navigation reached the expected screen. Each successful login is checked by loggedIn against the
 * activity result and the remembered AutoLoginModel. Usernames and emails get a nanoTime suffix so
 * registrations do not collide with accounts made earlier. The facebook.account system property
 * names the Facebook account file and is cleared after every test.
 */
package hu.priviren.gaan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import hu.priviren.Backend;
import hu.priviren.gaan.fragment.ChangePasswordFragment;
import hu.priviren.gaan.fragment.FacebookRegisterFragment;
import hu.priviren.gaan.fragment.ForgotPasswordFragment;
import hu.priviren.gaan.fragment.HomeFragment;
import hu.priviren.gaan.fragment.LoginFragment;
import hu.priviren.gaan.fragment.RegisterFragment;
import hu.priviren.gaan.fragment.SettingsFragment;
import hu.priviren.gaan.fragment.TosFragment;
import hu.priviren.gaan.model.AutoLoginModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens of LoginActivity (and change password in MainActivity's settings), driven
 * as a user does against the backend stand-in and the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Clearing the property keeps one test's Facebook account file from being read by the next
     * test.
     */
    @After
    public void forgetFacebookAccount() {
        System.clearProperty("facebook.account");
    }

    @Test
    public void logInRemembersTheUserAfterAWrongPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginFragment form = Backend.shown(login, LoginFragment.class);
        fill(form, R.id.usernameEditText, Backend.USER);
        fill(form, R.id.passwordEditText, "wrong-password");
        click(form, R.id.loginButton);
        // The progress dialog must be showing right after the click, so the login runs
        // asynchronously.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ProgressDialog is an AlertDialog, so the latest alert stays the progress dialog
                // until the refusal replaces it.
                return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.SIGNIN_FAILED), shadowOf(refused).getMessage().toString());
        // A refused login keeps the activity open so the user can try again.
        assertFalse(login.isFinishing());

        refused.dismiss();
        fill(form, R.id.passwordEditText, Backend.PASSWORD);
        click(form, R.id.loginButton);
        assertEquals(Backend.PASSWORD, loggedIn(login, Backend.USER, AutoLoginModel.LoginType.SIMPLE).getPassword());
        // Every dialog shown during the flow, the progress one included, must be closed once login
        // succeeds.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void registerChecksTheFormThenLogsTheNewUserIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterFragment form = registerForm(login, Backend.USER, "secret12");
        click(form, R.id.registerButton);
        // Backend.USER already exists, so the service refuses it with a toast, and the username
        // field carries the same text as its error.
        awaitToast(login, R.string.SIGNUP_USERNAMEALREADYEXISTS);
        assertEquals(login.getString(R.string.SIGNUP_USERNAMEALREADYEXISTS), field(form, R.id.usernameEditText).getError());

        fill(form, R.id.rePasswordEditText, "secret13");
        click(form, R.id.registerButton);
        // Checked without waiting: the password mismatch is caught before any request is made.
        assertTrue(ShadowToast.showedToast(login.getString(R.string.PASSWORD_NOT_MATCH)));
        CheckBox tos = (CheckBox) form.getView().findViewById(R.id.tosCheckBox);
        // Unchecking the terms box alone disables the register button.
        tos.setChecked(false);
        assertFalse(form.getView().findViewById(R.id.registerButton).isEnabled());

        TextView terms = (TextView) form.getView().findViewById(R.id.tosTextView);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Backend.shown(login, TosFragment.class);
        login.onBackPressed();
        Backend.shown(login, RegisterFragment.class);

        String user = unique("rg");
        fill(form, R.id.usernameEditText, user);
        fill(form, R.id.rePasswordEditText, "secret12");
        tos.setChecked(true);
        click(form, R.id.registerButton);
        awaitToast(login, R.string.SIGNUP_SUCCESS);
        assertEquals("secret12", loggedIn(login, user, AutoLoginModel.LoginType.SIMPLE).getPassword());
    }

    @Test
    public void facebookRegisterThenLogIn() throws IOException {
        // Creating and then deleting the temp file reserves a path with no file behind it, so the
        // first Facebook attempt fails with SERVER_ERROR.
        File account = File.createTempFile("facebook", ".properties");
        account.delete();
        System.setProperty("facebook.account", account.getPath());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(Backend.shown(login, LoginFragment.class), R.id.facebookButton);
        awaitToast(login, R.string.SERVER_ERROR);
        assertFalse(login.isFinishing());

        String user = unique("fb");
        String facebookId = "1" + System.nanoTime();
        FileWriter out = new FileWriter(account);
        // The account file holds id, email and token lines; the token is "t" followed by the id.
        out.write("id=" + facebookId + "\nemail=" + user + "@example.com\ntoken=t" + facebookId + "\n");
        out.close();
        account.deleteOnExit();
        // A Facebook user the service does not know is offered the Facebook sign-up.
        click(Backend.shown(login, LoginFragment.class), R.id.facebookButton);
        // The sign-up form prefills the username from the email's local part, e.g.
        // "fb…@example.com" gives "fb…".
        assertEquals(user, field(Backend.shown(login, FacebookRegisterFragment.class), R.id.usernameEditText).getText().toString());
        login.onBackPressed();

        // The same Facebook sign-up is reached from the register screen; its button stays disabled
        // until the form is filled.
        click(Backend.shown(login, LoginFragment.class), R.id.registerButton);
        click(Backend.shown(login, RegisterFragment.class), R.id.facebookButton);
        FacebookRegisterFragment form = Backend.shown(login, FacebookRegisterFragment.class);
        assertFalse(form.getView().findViewById(R.id.registerButton).isEnabled());
        fill(form, R.id.usernameEditText, Backend.USER);
        fill(form, R.id.emailEditText, user + "@example.com");
        ((CheckBox) form.getView().findViewById(R.id.tosCheckBox)).setChecked(true);
        click(form, R.id.registerButton);
        awaitToast(login, R.string.SIGNUP_USERNAMEALREADYEXISTS);
        fill(form, R.id.usernameEditText, user);
        click(form, R.id.registerButton);
        // The stored login keeps the Facebook id as its SSO id instead of a password.
        assertEquals(facebookId, loggedIn(login, user, AutoLoginModel.LoginType.FACEBOOK).getSsoId());

        // A fresh LoginActivity logs straight in with the now-registered Facebook account, with no
        // sign-up screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(Backend.shown(again, LoginFragment.class), R.id.facebookButton);
        loggedIn(again, user, AutoLoginModel.LoginType.FACEBOOK);
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(Backend.shown(login, LoginFragment.class), R.id.forgotPasswordTextView);
        ForgotPasswordFragment form = Backend.shown(login, ForgotPasswordFragment.class);
        assertEquals(login.getString(R.string.FORGOT_PASSWORD), login.getTitle().toString());
        fill(form, R.id.emailEditText, unique("nobody") + "@example.com");
        click(form, R.id.sendButton);
        awaitToast(login, R.string.SIGNUP_EMAILNOTEXISTS);
        fill(form, R.id.emailEditText, "demo@example.com");
        click(form, R.id.sendButton);
        awaitToast(login, R.string.FORGOTPASSWORD_SUCCESS);
        // The home item leaves the forgot-password screen, and the title switches back to SIGNIN.
        shadowOf(login).clickMenuItem(android.R.id.home);
        Backend.shown(login, LoginFragment.class);
        assertEquals(login.getString(R.string.SIGNIN), login.getTitle().toString());
    }

    @Test
    public void changePasswordInSettingsUpdatesTheRememberedOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String user = unique("cp");
        // Registering logs the new user in, so the password "secret12" is remembered before
        // settings are opened.
        click(registerForm(login, user, "secret12"), R.id.registerButton);
        loggedIn(login, user, AutoLoginModel.LoginType.SIMPLE);

        // The player service is hosted in the application before MainActivity is built.
        Backend.hostPlayerService(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.shown(main, HomeFragment.class);
        main.openRootFragment(SettingsFragment.newInstance(), main.getString(R.string.SETTINGS));
        ListView settings = (ListView) Backend.shown(main, SettingsFragment.class).getView().findViewById(R.id.listView);
        assertTrue(settings.getAdapter().isEnabled(2));
        // Position 2, checked as enabled just above, opens the change-password screen; no row view
        // is passed.
        settings.performItemClick(null, 2, 2);
        ChangePasswordFragment form = Backend.shown(main, ChangePasswordFragment.class);
        assertFalse(form.getView().findViewById(R.id.changeButton).isEnabled());
        fill(form, R.id.oldPasswordEditText, "secret00");
        fill(form, R.id.newPasswordEditText, "secret34");
        fill(form, R.id.confirmPasswordEditText, "secret34");
        click(form, R.id.changeButton);
        // A wrong old password is refused, and the remembered password stays "secret12".
        awaitToast(main, R.string.PASSWORD_NOT_VALID);
        assertEquals("secret12", AutoLoginModel.getAutoLogin(main).getPassword());
        fill(form, R.id.oldPasswordEditText, "secret12");
        click(form, R.id.changeButton);
        awaitToast(main, R.string.PASSWORD_CHANGE_SUCCESS);
        // Only a successful change overwrites the remembered password.
        assertEquals("secret34", AutoLoginModel.getAutoLogin(main).getPassword());
    }

    private static String unique(String prefix) {
        // Base-36 nanoTime keeps names short and different per call, e.g. a nanoTime of 1000000
        // gives prefix + "lfls".
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    private static RegisterFragment registerForm(LoginActivity login, String user, String password) {
        // Opens registration from the login screen, checks the empty form cannot be submitted,
        // then fills every field with matching passwords and accepts the terms. It leaves the
        // click to the caller.
        click(Backend.shown(login, LoginFragment.class), R.id.registerButton);
        RegisterFragment form = Backend.shown(login, RegisterFragment.class);
        assertFalse(form.getView().findViewById(R.id.registerButton).isEnabled());
        fill(form, R.id.usernameEditText, user);
        fill(form, R.id.emailEditText, unique("mail") + "@example.com");
        fill(form, R.id.passwordEditText, password);
        fill(form, R.id.rePasswordEditText, password);
        ((CheckBox) form.getView().findViewById(R.id.tosCheckBox)).setChecked(true);
        return form;
    }

    /** Waits for the activity to finish, checks its result and returns the remembered login. */
    private static AutoLoginModel loggedIn(final LoginActivity login, String user, AutoLoginModel.LoginType type) {
        // Waits until the activity finishes. The login must then return RESULT_OK with the
        // username extra, and the remembered login must match user and type.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user, shadowOf(login).getResultIntent().getStringExtra(LoginFragment.USERNAME));
        AutoLoginModel remembered = AutoLoginModel.getAutoLogin(login);
        assertEquals(user, remembered.getUsername());
        assertEquals(type, remembered.getType());
        return remembered;
    }

    private static void awaitToast(final Activity activity, final int message) {
        // Polls until a toast with the given string resource's text has been shown.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(activity.getString(message));
            }
        });
    }

    private static EditText field(Fragment fragment, int id) {
        return (EditText) fragment.getView().findViewById(id);
    }

    private static void fill(Fragment fragment, int id, String text) {
        field(fragment, id).setText(text);
    }

    private static void click(Fragment fragment, int id) {
        // performClick does not itself check the enabled state, so this assert is what makes
        // clicking a disabled button fail the test.
        assertTrue(fragment.getView().findViewById(id).isEnabled());
        fragment.getView().findViewById(id).performClick();
    }
}
