/*
 * Drives MainActivity under Robolectric through what a user does on the main screens. Each test
 * first calls start, which shuts down any earlier activity, hosts the player service through
 * Backend, resets the remembered login and optionally saves a new one, then builds the activity
 * and waits for HomeFragment. Tests then tap drawer rows, wait on view conditions through
 * Backend.await, and build follow-up activities from the intents main started, feeding their
 * results back with receiveResult. The fields controller, service and main hold the current run,
 * and tearDown relies on start having set them.
 */
package hu.priviren.gaan;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import hu.priviren.Backend;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.fragment.AlbumMainFragment;
import hu.priviren.gaan.fragment.FavoritesPagerFragment;
import hu.priviren.gaan.fragment.HomeFragment;
import hu.priviren.gaan.fragment.InformationFragment;
import hu.priviren.gaan.fragment.LoginFragment;
import hu.priviren.gaan.fragment.MoodCategoryFragment;
import hu.priviren.gaan.fragment.MoodGenresFragment;
import hu.priviren.gaan.fragment.MyMoodFragment;
import hu.priviren.gaan.fragment.MyPlaylistsFragment;
import hu.priviren.gaan.fragment.NetworkSettingsFragment;
import hu.priviren.gaan.fragment.PlaylistsCategoryFragment;
import hu.priviren.gaan.fragment.PlaylistsGenresFragment;
import hu.priviren.gaan.fragment.PrivacyFragment;
import hu.priviren.gaan.fragment.SearchFragment;
import hu.priviren.gaan.fragment.SettingsFragment;
import hu.priviren.gaan.fragment.TosFragment;
import hu.priviren.gaan.model.AutoLoginModel;
import hu.priviren.gaan.player.MusicPlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity as a user meets it, against the backend stand-in: the drawer's root screens, the
 * mini player, the sign-in state, the settings and the wi-fi gate.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One application context serves the player service, the stored login and the connectivity
     * shadow, so every step of a test sees the same state.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicPlayerService service;
    /**
     * Kept besides main so the tests can drive the lifecycle: pausing main behind PlayerActivity,
     * restarting it, and destroying it in tearDown.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Starts MainActivity with the given remembered login (null for none) and waits for Home. */
    private void start(AutoLoginModel remembered) {
        // A test may call start more than once, as the sign-in test does, so the earlier activity
        // and service are shut down before the fields are replaced.
        if (controller != null) {
            tearDown();
        }
        service = Backend.hostPlayerService(app);
        // Reset before the optional save, so start(null) leaves no login behind from an earlier
        // test or an earlier start in the same test.
        AutoLoginModel.reset(app);
        if (remembered != null) {
            remembered.save(app);
        }
        // setup() runs the activity through create, start and resume, so main is on screen when
        // Backend.shown waits for Home.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Backend.shown(main, HomeFragment.class);
    }

    /**
     * SIMPLE logins carry a user and a password; the FACEBOOK login in the sign-in test carries
     * only an SSO id with null user and password.
     */
    private static AutoLoginModel remembered(AutoLoginModel.LoginType type, String user, String password, String ssoId) {
        AutoLoginModel login = new AutoLoginModel();
        login.setType(type);
        login.setUsername(user);
        login.setPassword(password);
        login.setSsoId(ssoId);
        return login;
    }

    /**
     * Runs after every test and dereferences controller and service, so it needs start to have run
     * first.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        service.onDestroy();
    }

    @Test
    public void drawerOpensEachRootScreenWithItsContent() {
        // A plain signed-in user, so the login-only screens such as My mood and My playlists open
        // with their content.
        start(remembered(AutoLoginModel.LoginType.SIMPLE, Backend.USER, Backend.PASSWORD, null));
        // Group, child (-1: the group row), the screen, and the fewest rows its lists show (-1: no list).
        Object[][] rows = {{1, -1, SearchFragment.class, -1}, {2, 0, MoodCategoryFragment.class, 1},
                {2, 1, MoodGenresFragment.class, 1}, {2, 2, MyMoodFragment.class, 0},
                {3, 0, PlaylistsCategoryFragment.class, 1}, {3, 1, PlaylistsGenresFragment.class, 1},
                {3, 2, MyPlaylistsFragment.class, 0}, {5, -1, SettingsFragment.class, 4},
                {6, -1, InformationFragment.class, -1}, {0, -1, HomeFragment.class, 1},
                {4, -1, FavoritesPagerFragment.class, 0}};
        // Example: the row {2, 1, MoodGenresFragment, 1} taps child 1 of group 2, waits until
        // MoodGenresFragment is shown, then waits until each list on it has at least one row.
        for (Object[] row : rows) {
            Backend.tapDrawerRow(main, (Integer) row[0], (Integer) row[1]);
            @SuppressWarnings("unchecked")
            final Fragment screen = Backend.shown(main, (Class<Fragment>) row[2]);
            final int fewest = (Integer) row[3];
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    List<AdapterView<?>> lists = lists(screen.getView(), new ArrayList<AdapterView<?>>());
                    // With fewest < 0 the screen passes at once; otherwise it needs at least one
                    // list, and each list needs an adapter with at least fewest rows, so 0 only
                    // asks that the adapter be set.
                    boolean filled = fewest < 0 || !lists.isEmpty();
                    for (AdapterView<?> list : lists) {
                        filled &= fewest < 0 || list.getAdapter() != null && list.getAdapter().getCount() >= fewest;
                    }
                    return filled;
                }
            });
        }
        // The four favourites lists are tabs of one screen, under its title.
        assertEquals(4, lists(Backend.shown(main, FavoritesPagerFragment.class).getView(), new ArrayList<AdapterView<?>>()).size());
        assertEquals(main.getString(R.string.FAVORITES), main.getTitle());
    }

    @Test
    public void miniPlayerFollowsThePlayingTrackAndOpensThePlayer() {
        // No login: the genre radio and the mini player are tested as an anonymous user.
        start(null);
        Backend.tapDrawerRow(main, 2, 1);
        tap(list(Backend.shown(main, MoodGenresFragment.class)), 1);
        // Robolectric only records the started intent; the test builds PlayerActivity from it
        // itself and pauses main as if the player covered it.
        Intent play = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        final TextView song = (TextView) player.get().findViewById(R.id.playerSongTextView);
        // The player's song text, once filled, is the value the mini player's title must later
        // match.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return song.getText().length() > 0;
            }
        });
        player.pause().stop().destroy();

        // Bringing main back to the foreground is the point where the mini player must show the
        // track that is playing.
        controller.restart().resume();
        final View mini = main.findViewById(R.id.miniPlayer);
        final TextView title = (TextView) mini.findViewById(R.id.playerSongTitleTextView);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().equals(song.getText().toString());
            }
        });
        assertTrue(mini.isShown());
        final View toggle = mini.findViewById(R.id.playerPlayPauseButton);
        // While playing, the toggle shows the pause drawable; one click must switch it to the play
        // drawable.
        assertEquals(R.drawable.mini_player_pause_bg, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(toggle.getBackground()).getCreatedFromResId() == R.drawable.mini_player_play_bg;
            }
        });

        mini.performClick();
        Intent resume = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), resume.getComponent().getClassName());
        // The extra is false here, so the player resumes the running playback rather than starting
        // a new one.
        assertFalse(resume.getBooleanExtra("isnew_player", true));
        // The player's album result is handed back by hand; main must then open AlbumMainFragment,
        // and list() waits for its rows.
        shadowOf(main).receiveResult(resume, MainActivity.VIEW_ALBUM_RESULT,
                new Intent().putExtra("album", new AlbumModel("al-bluerooms", "Blue Rooms")));
        list(Backend.shown(main, AlbumMainFragment.class));
    }

    @Test
    public void rememberedLoginSignsInAtStartAndSignOutClearsIt() {
        // A FACEBOOK login with only an SSO id must sign in at start, and the last drawer row then
        // names the user the Backend answers for that id.
        start(remembered(AutoLoginModel.LoginType.FACEBOOK, null, null, "100000000000001"));
        assertEquals(main.getString(R.string.SIGNOUT, "fbdemo"), lastDrawerRow());
        start(remembered(AutoLoginModel.LoginType.SIMPLE, Backend.USER, Backend.PASSWORD, null));
        assertEquals(main.getString(R.string.SIGNOUT, Backend.USER), lastDrawerRow());
        assertTrue(CommunicationBase.getInstance(main).IsAuthenticated());

        // Group 7 is the last drawer row, which reads Sign out while signed in and Sign in while
        // signed out.
        Backend.tapDrawerRow(main, 7, -1);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastDrawerRow().equals(main.getString(R.string.SIGNIN));
            }
        });
        // Signing out clears the stored login as well as the session, so the next start would not
        // sign in again.
        assertNull(AutoLoginModel.getAutoLogin(main).getUsername());
        assertFalse(CommunicationBase.getInstance(main).IsAuthenticated());
        Backend.tapDrawerRow(main, 5, -1);
        // Settings row 2 is disabled for a signed-out user.
        assertFalse(list(Backend.shown(main, SettingsFragment.class)).getAdapter().isEnabled(2));

        Backend.tapDrawerRow(main, 7, -1);
        // The same row now starts LoginActivity; the test fills its form and returns its result to
        // main by hand.
        Intent request = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        View form = login.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()).getView();
        ((EditText) form.findViewById(R.id.usernameEditText)).setText(Backend.USER);
        ((EditText) form.findViewById(R.id.passwordEditText)).setText(Backend.PASSWORD);
        form.findViewById(R.id.loginButton).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // LoginActivity finishing is the sign that its result code and intent are set.
                return login.isFinishing();
            }
        });
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(main.getString(R.string.SIGNOUT, Backend.USER), lastDrawerRow());
    }

    @Test
    public void settingsKeepTheLanguageChosenAndShowTheTermsAndPrivacy() throws IOException {
        start(remembered(AutoLoginModel.LoginType.SIMPLE, Backend.USER, Backend.PASSWORD, null));
        Backend.tapDrawerRow(main, 5, -1);
        ListView settings = list(Backend.shown(main, SettingsFragment.class));
        // Settings row 1 opens the language dialog, whose row 0 starts out checked.
        tap(settings, 1);
        ListView languages = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertTrue(radio(languages, 0).isChecked());
        // Picking row 1 must save at once, which the SAVED toast confirms; reopening the dialog
        // then shows row 1 checked.
        languages.performItemClick(null, 1, 1);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getString(R.string.SAVED).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        tap(settings, 1);
        assertTrue(radio(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1).isChecked());

        // Row 3 opens the information screen, whose buttons lead to the terms and privacy screens.
        tap(settings, 3);
        Backend.shown(main, InformationFragment.class).getView().findViewById(R.id.tosButton).performClick();
        assertEquals(CommunicationBase.TERMS_OF_USE_URL, shadowOf((WebView) Backend.shown(main, TosFragment.class).getView()).getLastLoadedUrl());
        // Besides the WebView loading it, the terms URL itself is fetched over a real HTTP
        // connection and must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(CommunicationBase.TERMS_OF_USE_URL).openConnection()).getResponseCode());
        // Back returns to the information screen, so its privacy button can be pressed next.
        main.onBackPressed();
        Backend.shown(main, InformationFragment.class).getView().findViewById(R.id.privacyButton).performClick();
        Backend.shown(main, PrivacyFragment.class);
        assertEquals(main.getString(R.string.PRIVACY), main.getTitle());
    }

    @Test
    public void wifiOnlyBlocksPlayOffWifiAndTheDialogLeadsToSettings() {
        start(null);
        Backend.tapDrawerRow(main, 5, -1);
        // Settings row 0 opens the network settings, where the wi-fi-only box is checked.
        tap(list(Backend.shown(main, SettingsFragment.class)), 0);
        ((CheckBox) Backend.shown(main, NetworkSettingsFragment.class).getView().findViewById(R.id.playWifiCheckBox)).setChecked(true);
        // The active network is set to mobile only after the box is checked, so the next play
        // attempt falls under the wi-fi gate.
        network(ConnectivityManager.TYPE_MOBILE);

        Backend.tapDrawerRow(main, 2, 1);
        tap(list(Backend.shown(main, MoodGenresFragment.class)), 1);
        // The title staying GENRE and no started activity show the play was blocked and the screen
        // never left.
        assertEquals(main.getString(R.string.GENRE), main.getTitle());
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.PLAY_WIFI_ONLY_ALERT_TITLE), shadowOf(alert).getTitle().toString());
        // The alert's negative button leads to the network settings, where the box must still be
        // checked.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        CheckBox wifiOnly = (CheckBox) Backend.shown(main, NetworkSettingsFragment.class).getView().findViewById(R.id.playWifiCheckBox);
        assertTrue(wifiOnly.isChecked());

        main.onBackPressed();
        // Back on the genres screen with wi-fi active, the same tap must now start PlayerActivity.
        network(ConnectivityManager.TYPE_WIFI);
        tap(list(Backend.shown(main, MoodGenresFragment.class)), 1);
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // Helpers

    private String lastDrawerRow() {
        // The row is built fresh by the adapter with no view to reuse, so its text reflects the
        // adapter's current data rather than what is on screen.
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menuListView);
        int last = menu.getExpandableListAdapter().getGroupCount() - 1;
        return ((TextView) menu.getExpandableListAdapter().getGroupView(last, false, null, menu)
                .findViewById(R.id.textView)).getText().toString();
    }

    /**
     * Depth-first collection into found, which is also returned; the walk does not descend into an
     * AdapterView, so lists inside a list's rows are not collected.
     */
    private static List<AdapterView<?>> lists(View v, List<AdapterView<?>> found) {
        if (v instanceof AdapterView) {
            found.add((AdapterView<?>) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The screen's first list, once it shows rows. */
    private static ListView list(Fragment screen) {
        // The first adapter view is cast to ListView; a screen with no list or a different kind of
        // list fails the test here.
        final ListView list = (ListView) lists(screen.getView(), new ArrayList<AdapterView<?>>()).get(0);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    private static void tap(ListView list, int position) {
        // No row view is passed, so the click listener receives null as its view.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Backend.settle(100);
    }

    private static RadioButton radio(ListView list, int position) {
        // The row is built fresh from the adapter, so the radio button's checked state comes from
        // the adapter, not from a recycled view.
        return (RadioButton) list.getAdapter().getView(position, null, list).findViewById(R.id.radioButton);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the given type the connected active network on the shared ConnectivityManager,
        // which is what the wi-fi-only check is expected to read.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }
}
