/*
 * Exercises a signed-in user's own music through the screens. Before each test, signInAsNewUser
 * registers a user with a unique name through SignUpCall, saves it as the remembered login, clears
 * FavouriteRepo and starts MainActivity, so every test starts with no moods, playlists or likes of
 * its own. Tests open root screens with openRootFragment, press items of each screen's edit action
 * mode by reflection, and build DetailActivity pickers and PlayerActivity from the intents main
 * started, passing picker results back with receiveResult. The server's state is read back through
 * MyMoodsCall, MyPlaylistsCall and LikeCall, each waiting on a flag its callback sets, and
 * compared with what the screens show.
 */
package hu.priviren.gaan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import hu.priviren.Backend;
import hu.priviren.base.communication.listener.LikeCallListener;
import hu.priviren.base.communication.listener.MyMoodsCallListener;
import hu.priviren.base.communication.listener.MyPlaylistsCallListener;
import hu.priviren.base.communication.listener.SignUpCallListener;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withouttoken.SignUpCall.SignUpParameter;
import hu.priviren.base.communication.withtoken.LikeCall;
import hu.priviren.base.communication.withtoken.MyMoodsCall;
import hu.priviren.base.communication.withtoken.MyPlaylistsCall;
import hu.priviren.base.communication.withtoken.OpinionType;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.communication.SignUpCall;
import hu.priviren.gaan.dialog.AddToPlaylistDialog;
import hu.priviren.gaan.fragment.FavoriteAlbumListsFragment;
import hu.priviren.gaan.fragment.FavoriteArtistListsFragment;
import hu.priviren.gaan.fragment.FavoriteMoodListsFragment;
import hu.priviren.gaan.fragment.FavoriteTrackListsFragment;
import hu.priviren.gaan.fragment.FeaturedMoodFragment;
import hu.priviren.gaan.fragment.MoodCategoryFragment;
import hu.priviren.gaan.fragment.MoodGenresFragment;
import hu.priviren.gaan.fragment.MoodMainFragment;
import hu.priviren.gaan.fragment.MyMoodFragment;
import hu.priviren.gaan.fragment.MyPlaylistMainFragment;
import hu.priviren.gaan.fragment.MyPlaylistsFragment;
import hu.priviren.gaan.helper.EditActionMode;
import hu.priviren.gaan.model.AutoLoginModel;
import hu.priviren.gaan.player.MusicPlayerService;
import hu.priviren.gaan.repo.FavouriteRepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's music through the screens, signed in as a fresh registered user: genre radio, the
 * mood page, my moods and my playlists with the DetailActivity pickers, and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    /**
     * Set anew before every test; the helpers that read the server use it as their context.
     */
    private MainActivity main;

    @Before
    public void signInAsNewUser() {
        // Base 36 keeps the name short and unique per run; for example a nanoTime of 1296 gives
        // "100" and the name "mm100".
        final String user = "mm" + Long.toString(System.nanoTime(), 36);
        // -1 means no answer yet, -2 a failure, any other value the sign-up result; the test waits
        // for a change and needs 0.
        final int[] code = {-1};
        SignUpParameter p = new SignUpParameter();
        p.setUsername(user);
        p.setEmail(user + "@example.com");
        p.setPassword("secret12");
        p.setCulture("en");
        new SignUpCall(RuntimeEnvironment.getApplication(), CommunicationBase.getInstance(RuntimeEnvironment.getApplication()), p, new SignUpCallListener() {
            @Override
            public void signUpCallOnFailure(String reason) {
                code[0] = -2;
            }

            @Override
            public void signUpCallOnSuccess(int result) {
                code[0] = result;
            }
        }).call();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != -1;
            }
        });
        assertEquals(0, code[0]);
        AutoLoginModel login = new AutoLoginModel();
        login.setUsername(user);
        login.setPassword("secret12");
        login.setType(AutoLoginModel.LoginType.SIMPLE);
        // Saved as the remembered login so MainActivity signs in as this user when it starts.
        login.save(RuntimeEnvironment.getApplication());
        // The favourites cache is cleared so likes of an earlier test's user do not show up for
        // this one.
        FavouriteRepo.getInstance().clear();
        Backend.hostPlayerService(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any fragment counts; the assertion below then checks the startup login took hold.
        Backend.shown(main, Fragment.class);
        assertTrue(CommunicationBase.getInstance(main).IsAuthenticated());
    }

    @Test
    public void genreRadioPlaysTheTappedGenre() {
        main.openRootFragment(MoodGenresFragment.newInstance(), "");
        // At least three genre rows are awaited before row 1 is tapped, which must start the Jazz
        // genre radio.
        AdapterView<?> genres = list(Backend.shown(main, MoodGenresFragment.class), 3);
        tap(genres, 1);
        Intent player = started(PlayerActivity.class);
        assertEquals("g-jazz", player.getStringExtra("uid"));
        assertEquals("Jazz", player.getStringExtra("title"));
        assertEquals(MusicPlayerService.PlayTypeEnum.GENREMOOD.toString(), player.getStringExtra("type"));
    }

    @Test
    public void moodPagePlaysAndLikes() {
        main.openRootFragment(MoodCategoryFragment.newInstance(), "");
        // The first mood category's first featured mood leads to a MoodMainFragment page.
        tap(list(Backend.shown(main, MoodCategoryFragment.class), 1), 0);
        tap(list(Backend.shown(main, FeaturedMoodFragment.class), 1), 0);
        MoodMainFragment page = Backend.shown(main, MoodMainFragment.class);
        // The pause lets the page fill its name before it is read and compared with the player's
        // title.
        Backend.settle(300);
        String name = ((TextView) page.getView().findViewById(R.id.radioNameTextView)).getText().toString();
        page.getView().findViewById(R.id.playButton).performClick();
        Intent player = started(PlayerActivity.class);
        assertEquals(page.getItem().getUid(), player.getStringExtra("uid"));
        assertEquals(name, player.getStringExtra("title"));
        assertEquals(MusicPlayerService.PlayTypeEnum.SIMPLEMOOD.toString(), player.getStringExtra("type"));

        final View like = page.getView().findViewById(R.id.favouriteButton);
        assertEquals(View.VISIBLE, like.getVisibility());
        like.performClick();
        // The page is left before the answer comes.
        main.onBackPressed();
        // The favourite moods list must contain the mood even though its page was left before the
        // like was answered.
        main.openRootFragment(FavoriteMoodListsFragment.newInstance(), "");
        assertTrue(texts(list(Backend.shown(main, FavoriteMoodListsFragment.class), 1)).contains(name));
    }

    @Test
    public void myMoodIsCreatedFilledRenamedAndDeleted() {
        main.openRootFragment(MyMoodFragment.newInstance(), "");
        MyMoodFragment myMoods = Backend.shown(main, MyMoodFragment.class);
        Backend.settle(300);
        // The add menu asks for a name; confirming it opens a mood page in edit mode.
        shadowOf(main).clickMenuItem(R.id.add_radio_menu);
        answer("Sunday");
        MoodMainFragment page = Backend.shown(main, MoodMainFragment.class);
        action(page, R.id.add_artist);
        // Each picker returns one row: the first hit for "Northwind" as artist, and the first
        // genre of the unfiltered list.
        pick("Northwind", 0);
        action(page, R.id.add_genre);
        pick(null, 0);
        // texts ends each text with "|", so "Northwind|" matches a shown text ending in Northwind.
        assertTrue(texts(page.getView()).contains("Northwind|"));
        assertTrue(texts(page.getView()).contains("Rock|"));
        action(page, R.id.save);
        // Saving closes the page; an empty back stack means the root My mood screen is shown
        // again.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().getBackStackEntryCount() == 0;
            }
        });
        // The server must hold the mood with the chosen artist and genre, not only the screen.
        MoodItemModel stored = myMoods().get(0);
        assertEquals("Sunday", stored.getName());
        assertEquals("ar-northwind", stored.getArtists().get(0).getUid());
        assertEquals("g-rock", stored.getGenres().get(0).getUid());
        final AdapterView<?> rows = list(myMoods, 1);
        assertTrue(texts(rows).contains("Sunday"));

        // Reopening the saved mood, then entering edit mode, tests renaming an existing mood.
        tap(rows, 0);
        page = Backend.shown(main, MoodMainFragment.class);
        final View shown = page.getView();
        Backend.settle(300);
        shadowOf(main).clickMenuItem(R.id.edit_radio_menu);
        action(page, R.id.edit_radio_name_menu);
        answer("Monday");
        action(page, R.id.save);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rename must reach both the server and the still-open page.
                return "Monday".equals(myMoods().get(0).getName()) && texts(shown).contains("Monday|");
            }
        });
        // Confirming the delete must empty both the server's list and the My mood rows.
        shadowOf(main).clickMenuItem(R.id.delete_radio_menu);
        answer(null);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return myMoods().isEmpty() && rows.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void myPlaylistIsCreatedFilledPlayedEditedAndDeleted() {
        main.openRootFragment(MyPlaylistsFragment.newInstance(), "");
        MyPlaylistsFragment myPlaylists = Backend.shown(main, MyPlaylistsFragment.class);
        Backend.settle(300);
        shadowOf(main).clickMenuItem(R.id.add_playlist_menu);
        answer("Road trip");
        // Creating a playlist needs no page; its row must show the name and the server must store
        // it.
        final AdapterView<?> rows = list(myPlaylists, 1);
        assertTrue(texts(rows).contains("Road trip|"));
        assertEquals("Road trip", myPlaylists().get(0).getName());

        tap(rows, 0);
        final MyPlaylistMainFragment page = Backend.shown(main, MyPlaylistMainFragment.class);
        Backend.settle(300);
        shadowOf(main).clickMenuItem(R.id.editplaylist);
        // The track picker pages through all 25 tracks that match "o", also after a page that
        // failed; its loading row at the end picks nothing.
        action(page, R.id.search);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started(DetailActivity.class)).setup().get();
        Fragment picker = detail.getSupportFragmentManager().findFragmentById(R.id.container);
        find(picker.getView(), SearchView.class).setQuery("o", true);
        // Waits for at least 21 rows; the tap on position 20 must pick nothing, so DetailActivity
        // stays open.
        final ListView found = (ListView) list(picker, 21);
        tap(found, 20);
        assertFalse(detail.isFinishing());
        CommunicationBase session = CommunicationBase.getInstance(main);
        String token = session.getToken();
        // With a wrong token the next page request fails; with the real token back, a second
        // scroll to the end must still load the rest.
        session.setToken("stale");
        scrollToEnd(found);
        Backend.settle(500);
        session.setToken(token);
        scrollToEnd(found);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null row counts as a null uid, so the check needs 25 distinct tracks with no
                // empty row left.
                HashSet<Object> uids = new HashSet<Object>();
                for (int i = 0; i < found.getCount(); i++) {
                    Object item = found.getItemAtPosition(i);
                    uids.add(item == null ? null : ((SearchDataModel) item).getUid());
                }
                return found.getCount() == 25 && uids.size() == 25 && !uids.contains(null);
            }
        });
        // Three searches each add their first hit, which the assertion below expects as t-01, t-02
        // and t-04.
        for (String query : new String[]{"Iron Morning", "Signal Fire", "Copper Sky"}) {
            action(page, R.id.search);
            pick(query, 0);
        }
        action(page, R.id.save);
        final ListView tracks = (ListView) find(page.getView(), ListView.class);
        assertTracks(tracks, "t-01", "t-02", "t-04");
        assertTrue(texts(page.getView()).contains("3 " + main.getString(R.string.SONGS)));
        // Tapping row 1 plays the whole list from position 1, so the player gets the list and the
        // index.
        tap(tracks, 1);
        Intent player = started(PlayerActivity.class);
        assertEquals(MusicPlayerService.PlayTypeEnum.ONLINE.toString(), player.getStringExtra("type"));
        assertEquals(1, player.getIntExtra("position", -1));
        ArrayList<TrackModel> played = (ArrayList<TrackModel>) player.getSerializableExtra("list");
        assertEquals("t-02", played.get(1).getUid());
        page.getView().findViewById(R.id.shuffleButton).performClick();
        assertTrue(started(PlayerActivity.class).getBooleanExtra("shuffle", false));

        shadowOf(main).clickMenuItem(R.id.editplaylist);
        Backend.settle(300);
        // Dragging row 0 onto row 2 moves t-01 to the end: t-02, t-04, t-01.
        drag(tracks, 0, 2);
        action(page, R.id.save);
        assertTracks(tracks, "t-02", "t-04", "t-01");

        shadowOf(main).clickMenuItem(R.id.editplaylist);
        Backend.settle(300);
        // Row 1 is t-04; deleting it leaves t-02, t-01.
        tracks.getChildAt(1).findViewById(R.id.checkBox).performClick();
        action(page, R.id.deleteSelected);
        action(page, R.id.save);
        assertTracks(tracks, "t-02", "t-01");

        // A rename in the edit mode saves the track edits made before it.
        shadowOf(main).clickMenuItem(R.id.editplaylist);
        Backend.settle(300);
        // Row 1 is now t-01; it is deleted and then the playlist renamed without pressing save, so
        // only t-02 must remain.
        tracks.getChildAt(1).findViewById(R.id.checkBox).performClick();
        action(page, R.id.deleteSelected);
        action(page, R.id.edit_playlist_name_menu);
        answer("Night trip");
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Night trip".equals(myPlaylists().get(0).getName())
                        && texts(page.getView()).contains("Night trip|");
            }
        });
        assertTracks(tracks, "t-02");

        shadowOf(main).clickMenuItem(R.id.editplaylist);
        // Select-all then delete empties the playlist, and an empty playlist disables shuffle.
        action(page, R.id.selectAllMode);
        action(page, R.id.deleteSelected);
        action(page, R.id.save);
        assertTracks(tracks);
        assertFalse(page.getView().findViewById(R.id.shuffleButton).isEnabled());

        // The player's add-to-playlist dialog saves the track and the open page reloads.
        AddToPlaylistDialog add = AddToPlaylistDialog.newInstance(played.get(2));
        add.showNow(main.getSupportFragmentManager(), null);
        tap(list(add, 1), 0);
        assertTracks(tracks, "t-04");
        assertTrue(texts(page.getView()).contains("1 " + main.getString(R.string.SONGS)));
        assertTrue(page.getView().findViewById(R.id.shuffleButton).isEnabled());

        // Confirming the delete must empty both the server's list and the My playlists rows.
        shadowOf(main).clickMenuItem(R.id.deleteplaylist);
        answer(null);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return myPlaylists().isEmpty() && rows.getAdapter().getCount() == 0;
            }
        });

        // A page left while its delete is on the way stays closed.
        shadowOf(main).clickMenuItem(R.id.add_playlist_menu);
        answer("Spare");
        tap(list(myPlaylists, 1), 0);
        Backend.shown(main, MyPlaylistMainFragment.class);
        Backend.settle(300);
        // The delete is confirmed and the page left at once; afterwards the container must still
        // hold the My playlists screen and not a reopened page.
        shadowOf(main).clickMenuItem(R.id.deleteplaylist);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        main.onBackPressed();
        Backend.settle(500);
        assertEquals(myPlaylists, main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void favouritesShowWhatIsLikedAndFollowALikeChange() {
        // Likes are set through LikeCall before the screens open, so each favourites list must
        // load them from the server.
        like("t-01", OpinionType.TRACK_OPINION);
        like("al-bluerooms", OpinionType.ALBUM_OPINION);
        like("ar-velvet", OpinionType.ARTIST_OPINION);
        like("m-deep", OpinionType.MOOD_OPINION);
        like("m-rainy", OpinionType.MOOD_OPINION);

        main.openRootFragment(FavoriteTrackListsFragment.newInstance(), "");
        assertTrue(texts(list(Backend.shown(main, FavoriteTrackListsFragment.class), 1)).contains("Iron Morning"));
        main.openRootFragment(FavoriteAlbumListsFragment.newInstance(), "");
        assertTrue(texts(list(Backend.shown(main, FavoriteAlbumListsFragment.class), 1)).contains("Blue Rooms"));
        main.openRootFragment(FavoriteArtistListsFragment.newInstance(), "");
        assertTrue(texts(list(Backend.shown(main, FavoriteArtistListsFragment.class), 1)).contains("Velvet Hours"));
        main.openRootFragment(FavoriteMoodListsFragment.newInstance(), "");
        final AdapterView<?> moods = list(Backend.shown(main, FavoriteMoodListsFragment.class), 2);
        // startsWith checks the order of the first two mood rows, not only that they are there.
        assertTrue(texts(moods).startsWith("Rainy Window|Deep Work|"));

        // The first favourite mood's page must show its like as selected; clicking it unlikes, and
        // after back the list must hold only Deep Work.
        tap(moods, 0);
        final View like = Backend.shown(main, MoodMainFragment.class).getView().findViewById(R.id.favouriteButton);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return like.isSelected();
            }
        });
        like.performClick();
        main.onBackPressed();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(moods).equals("Deep Work|");
            }
        });
    }

    // Helpers

    /** The fragment's first list, once it shows at least count rows. */
    private static AdapterView<?> list(Fragment fragment, final int count) {
        // The first adapter view in the tree; after the rows arrive a short settle lets the rows
        // be laid out before they are tapped or read.
        final AdapterView<?> v = find(fragment.getView(), AdapterView.class);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.getAdapter() != null && v.getAdapter().getCount() >= count;
            }
        });
        Backend.settle(200);
        return v;
    }

    /**
     * Pre-order depth-first search that returns the view itself when it matches, or null when
     * nothing in the tree does.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only shown TextViews are collected, in tree order, each followed by "|", so the string can
     * be matched with contains or startsWith.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static void tap(AdapterView<?> v, int position) {
        // The on-screen child is found relative to the first visible row; for example with row 5
        // first visible, position 7 is child 2.
        v.performItemClick(v.getChildAt(position - v.getFirstVisiblePosition()), position, v.getItemIdAtPosition(position));
        Backend.settle(100);
    }

    private Intent started(Class<?> activity) {
        // Backend.started gives the intent main started, and the class check fails the test when a
        // different activity opened.
        Intent intent = Backend.started(main);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Types into the latest dialog's text field, if given, and presses OK. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        // OK must be enabled before the click, so a dialog that refuses the typed text fails here.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.settle(200);
    }

    /** Presses an item of the edit action mode that the screen started. */
    private static void action(Fragment screen, int id) {
        try {
            // Reads the screen's private actionMode field, so the screen must have that field and
            // already be in edit mode.
            Field f = screen.getClass().getDeclaredField("actionMode");
            f.setAccessible(true);
            EditActionMode<?> mode = (EditActionMode<?>) f.get(screen);
            // The item must be enabled and visible, as a user would need to tap it.
            assertTrue(mode.getMenu().findItem(id).isEnabled() && mode.getMenu().findItem(id).isVisible());
            mode.onActionItemClicked(null, mode.getMenu().findItem(id));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Backend.settle(200);
    }

    /** Opens the picker that the screen asked for, picks a row and hands the result back. */
    private void pick(String query, int row) {
        Intent request = started(DetailActivity.class);
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, request).setup().get();
        Fragment picker = detail.getSupportFragmentManager().findFragmentById(R.id.container);
        if (query != null) {
            find(picker.getView(), SearchView.class).setQuery(query, true);
        }
        tap(list(picker, 1), row);
        // Picking a row must finish DetailActivity, whose result is then passed to main as the
        // answer to its request.
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Backend.settle(200);
    }

    /** The user scrolls to the end of the list. */
    private static void scrollToEnd(AbsListView list) {
        // Calls the list's own scroll listener, read by reflection, instead of scrolling views.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 0 with all count rows visible and count in total tells the listener the
        // end is reached.
        listener.onScroll(list, 0, list.getCount(), list.getCount());
    }

    private static void drag(ListView v, int from, int to) {
        View grabber = v.getChildAt(from).findViewById(R.id.moveView);
        int[] at = new int[2];
        int[] list = new int[2];
        grabber.getLocationInWindow(at);
        v.getLocationInWindow(list);
        // Grabber centre relative to the list; for example a grabber at x 300 and width 40 in a
        // list at x 0 gives x 320.
        float x = at[0] - list[0] + grabber.getWidth() / 2f;
        float y = at[1] - list[1] + grabber.getHeight() / 2f;
        View target = v.getChildAt(to);
        // Only y moves, to the centre of the target row, so the drop lands on that row.
        float toY = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Blocks until the callback answers; on failure the returned list is empty.
     */
    private ArrayList<MoodItemModel> myMoods() {
        final ArrayList<MoodItemModel> out = new ArrayList<MoodItemModel>();
        final boolean[] done = new boolean[1];
        new MyMoodsCall(main, CommunicationBase.getInstance(main), new MyMoodsCallListener() {
            @Override
            public void getMyMoodsCallonFailure(String reason) {
                done[0] = true;
            }

            @Override
            public void getMyMoodsCallonSuccess(ArrayList<MoodItemModel> result) {
                out.addAll(result);
                done[0] = true;
            }
        }).call();
        awaitFlag(done);
        return out;
    }

    private ArrayList<PlaylistModel> myPlaylists() {
        final ArrayList<PlaylistModel> out = new ArrayList<PlaylistModel>();
        final boolean[] done = new boolean[1];
        new MyPlaylistsCall(main, CommunicationBase.getInstance(main), new MyPlaylistsCallListener() {
            @Override
            public void myPlaylistsCallOnFailure(String reason) {
                done[0] = true;
            }

            @Override
            public void myPlaylistsCallOnSuccess(ArrayList<PlaylistModel> result) {
                out.addAll(result);
                done[0] = true;
            }
        }).call();
        awaitFlag(done);
        return out;
    }

    /** Waits until both the stand-in and the playlist page hold these tracks in this order. */
    private void assertTracks(final ListView shown, final String... uids) {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArrayList<String> stored = new ArrayList<String>();
                for (TrackModel t : myPlaylists().get(0).getTracks()) {
                    stored.add(t.getUid());
                }
                ArrayList<String> rows = new ArrayList<String>();
                for (int i = 0; i < shown.getCount(); i++) {
                    rows.add(((TrackModel) shown.getItemAtPosition(i)).getUid());
                }
                return stored.equals(Arrays.asList(uids)) && rows.equals(stored);
            }
        });
    }

    /**
     * The flag is set on failure too, so a failed call does not leave the test waiting; the later
     * screen checks catch it.
     */
    private void like(String uid, OpinionType type) {
        final boolean[] done = new boolean[1];
        LikeCall.getInstance(main, CommunicationBase.getInstance(main), uid, type, new LikeCallListener() {
            @Override
            public void likeCallOnSuccess(boolean liked, OpinionType type) {
                done[0] = true;
            }

            @Override
            public void likeCallOnFailure(String reason) {
                done[0] = true;
            }
        }).call();
        awaitFlag(done);
    }

    /**
     * The one-element array lets the anonymous callbacks set the flag this wait reads.
     */
    private static void awaitFlag(final boolean[] done) {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }
}
