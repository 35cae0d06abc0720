/*
 * Drives MainActivity under Robolectric through its content screens and checks what each one lists
 * and what it launches. Every test begins with start, which hosts the player service, clears or
 * writes the remembered login, builds the activity and looks for Home. The controller and main
 * fields hold that activity for the helpers. Lists are read through names, which waits for the
 * adapter to fill and then collects ModelBase names. Actions go through tap, scrollToEnd or view
 * clicks, after which playedList or Backend.started read the intent the activity sent. favourites
 * asks the backend for the stored favourites directly, so favouriteToggles can compare the
 * screen's button state with it.
 */
package hu.priviren.gaan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import hu.priviren.Backend;
import hu.priviren.base.communication.listener.MyFavoriteAlbumsCallListener;
import hu.priviren.base.communication.listener.MyFavoriteArtistsCallListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.BaseTrackModel;
import hu.priviren.base.communication.model.CategoryItemModel;
import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.MyFavoriteAlbumsCall;
import hu.priviren.base.communication.withtoken.MyFavoriteArtistsCall;
import hu.priviren.gaan.adapter.AlbumAdapter;
import hu.priviren.gaan.adapter.ArtistAdapter;
import hu.priviren.gaan.adapter.ExpandableMenuListViewAdapter;
import hu.priviren.gaan.adapter.MyRadioListAdapter;
import hu.priviren.gaan.adapter.NowPlayingItemAdapter;
import hu.priviren.gaan.adapter.SearchAlbumAdapter;
import hu.priviren.gaan.adapter.SearchArtistAdatper;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.fragment.AlbumMainFragment;
import hu.priviren.gaan.fragment.ArtistMainFragment;
import hu.priviren.gaan.fragment.ArtistPagerFragment;
import hu.priviren.gaan.fragment.FeaturedMoodFragment;
import hu.priviren.gaan.fragment.FeaturedPlaylistByGenreFragment;
import hu.priviren.gaan.fragment.FeaturedPlaylistMainFragment;
import hu.priviren.gaan.fragment.FeaturedPlaylistsFragment;
import hu.priviren.gaan.fragment.HomeFragment;
import hu.priviren.gaan.fragment.MoodCategoryFragment;
import hu.priviren.gaan.fragment.PlaylistsCategoryFragment;
import hu.priviren.gaan.fragment.PlaylistsGenresFragment;
import hu.priviren.gaan.fragment.SearchFragment;
import hu.priviren.gaan.model.AutoLoginModel;
import hu.priviren.gaan.model.MenuItemModel;
import hu.priviren.gaan.player.MusicPlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content screens, each reached as MainActivity opens it and filled from the backend stand-in:
 * Home, search, album and artist pages, featured playlists and featured moods.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Kept so tests can pause, resume or recreate the activity; each call to start replaces it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity the controller built; after controller.recreate it must be read from the
     * controller again, as the search test does.
     */
    private MainActivity main;

    /** MainActivity on Home, signed in through the remembered login or anonymously. */
    private void start(boolean signedIn) {
        // The player service is hosted and the stored login cleared before the activity is built,
        // so a login saved by an earlier test does not reach this one.
        Backend.hostPlayerService(RuntimeEnvironment.getApplication());
        AutoLoginModel.reset(RuntimeEnvironment.getApplication());
        if (signedIn) {
            AutoLoginModel login = new AutoLoginModel();
            login.setUsername(Backend.USER);
            login.setPassword(Backend.PASSWORD);
            login.setType(AutoLoginModel.LoginType.SIMPLE);
            login.save(RuntimeEnvironment.getApplication());
        }
        // setup() takes the activity through create, start, resume and visible before Home is
        // looked for.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Backend.shown(main, HomeFragment.class);
    }

    /** Waits until the list holds items, then gives the names of its items. */
    private static List<String> names(final AdapterView<?> list) {
        // Lists fill from asynchronous backend calls, so reading them at once could give an empty
        // list; the check reruns names0 until it finds at least one name.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !names0(list).isEmpty();
            }
        });
        // Read again after the wait, because the list built inside the check is not kept.
        return names0(list);
    }

    /**
     * Collects the names of ModelBase items in adapter order; items of any other kind, null
     * included, are skipped, and a list with no adapter gives an empty list, which names treats as
     * not yet loaded.
     */
    private static List<String> names0(AdapterView<?> list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ModelBase) {
                names.add(((ModelBase) item).getName());
            }
        }
        return names;
    }

    /**
     * An id of 0 means the fragment's root view is itself the list, as on Home's tabs; otherwise
     * the list is looked up by id, and the cast fails if that view is not an AdapterView.
     */
    private static AdapterView<?> list(Fragment fragment, int id) {
        return (AdapterView<?>) (id == 0 ? fragment.getView() : fragment.getView().findViewById(id));
    }

    /** Taps the row or cell that shows the named item. */
    private static void tap(AdapterView<?> list, String name) {
        // Items are matched by name and the first match is tapped, so a later item with the same
        // name is never reached.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ModelBase && name.equals(((ModelBase) item).getName())) {
                tap(list, i);
                return;
            }
        }
        // Fails the test instead of tapping nothing, naming the item that was missing.
        throw new AssertionError(name + " not shown");
    }

    private static void tap(AdapterView<?> list, int position) {
        // A null view still reaches the list's item click listener with the position and its row
        // id, without any row having to be drawn.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** The user scrolls to the end of the list. */
    private static void scrollToEnd(AbsListView list) {
        // The listener the screen set is read from AbsListView's private field, since AbsListView
        // offers no getter for it.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The scroll state change is sent before onScroll, in the order a real drag gives.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The visible range starts at 0 and covers every item, so the last visible item is the
        // last item: with 10 items this sends first 0, visible 10, total 10.
        listener.onScroll(list, 0, list.getCount(), list.getCount());
    }

    /** The fragment on a tab of a pager. */
    private static Fragment page(ViewPager pager, int tab) {
        // The fragment is whatever the screen's adapter returns from getItem for that index; the
        // cast fails if the pager uses another kind of adapter.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    /** The player asked to play a track list from a position, with the names of the tracks. */
    private List<String> playedList(int position, boolean shuffle) {
        // The intent comes from Backend.started; it must target PlayerActivity with ONLINE as its
        // play type.
        Intent player = Backend.started(main);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(MusicPlayerService.PlayTypeEnum.ONLINE.toString(), player.getStringExtra("type"));
        // The default of -1 is no valid position, so a missing position extra fails the check.
        assertEquals(position, player.getIntExtra("position", -1));
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing: when true is expected, an absent extra reads false.
        assertEquals(shuffle, player.getBooleanExtra("shuffle", !shuffle));
        List<String> names = new ArrayList<String>();
        // The list extra is read as an ArrayList of TrackModel; a missing extra or an element of
        // another type throws and fails the test.
        for (Object track : (ArrayList<?>) player.getSerializableExtra("list")) {
            names.add(((TrackModel) track).getName());
        }
        return names;
    }

    /** The names of the signed-in user's favourite albums or artists, as the stand-in keeps them. */
    private List<String> favourites(boolean albums) {
        // The callbacks write into final locals; the one-element array is the flag the wait polls,
        // since the anonymous listener cannot assign a plain local boolean.
        final List<String> names = new ArrayList<String>();
        final boolean[] done = new boolean[1];
        // The calls go through the CommunicationBase instance for main, the same one whose token
        // the search test swaps, so they run with the app's session.
        CommunicationBase cb = CommunicationBase.getInstance(main);
        if (albums) {
            new MyFavoriteAlbumsCall(main, cb, new MyFavoriteAlbumsCallListener() {
                @Override
                public void myFavoriteAlbumsCallOnSuccess(ArrayList<AlbumModel> result) {
                    for (AlbumModel album : result) {
                        names.add(album.getName());
                    }
                    done[0] = true;
                }

                @Override
                public void myFavoriteAlbumsCallOnFailure(String errorMessage) {
                    // A failure throws with the backend's message and never sets the flag, so done
                    // stays false.
                    throw new AssertionError(errorMessage);
                }
            }).call();
        } else {
            new MyFavoriteArtistsCall(main, cb, new MyFavoriteArtistsCallListener() {
                @Override
                public void myFavoriteArtistsCallOnSuccess(ArrayList<ArtistModel> result) {
                    for (ArtistModel artist : result) {
                        names.add(artist.getName());
                    }
                    done[0] = true;
                }

                @Override
                public void myFavoriteArtistsCallOnFailure(String reason) {
                    throw new AssertionError(reason);
                }
            }).call();
        }
        // Returns only after a success callback has set the flag, by which time every name has
        // been added.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return names;
    }

    /**
     * Taps the favourite button twice, once the screen has read the opinion: the stand-in keeps
     * the name, then drops it (or the reverse).
     */
    private void favouriteToggles(final View button, String name, boolean album) {
        // The expected starting state comes from the backend, not from the screen.
        final boolean was = favourites(album).contains(name);
        Backend.settle(500);
        // After Backend.settle(500) the button must already agree with the backend, before any
        // click.
        assertEquals(was, button.isSelected());
        for (final boolean now : new boolean[] {!was, was}) {
            button.performClick();
            // The button must show the new state before the backend is asked, and the backend must
            // then agree with it.
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return button.isSelected() == now;
                }
            });
            assertEquals(now, favourites(album).contains(name));
        }
    }

    @Test
    public void homeShowsTheTabsAndTheBannerOpensItsLink() {
        start(false);
        // Home's tabs are read by index, 0, 1 and 2 as latest, recommended and popular.
        View home = Backend.shown(main, HomeFragment.class).getView();
        ViewPager tabs = (ViewPager) home.findViewById(R.id.pager);
        Fragment latest = page(tabs, 0);
        Fragment recommended = page(tabs, 1);
        Fragment popular = page(tabs, 2);
        assertEquals(Arrays.asList("Split Circuit", "Night Bloom", "Blue Rooms", "Paper Engines", "Cold Harbour", "Waveform"),
                names(list(latest, 0)));
        assertEquals(Arrays.asList("Night Drive"), names(list(recommended, 0)));
        // Only the count of distinct names is checked, so the popular order is not pinned, but six
        // distinct names rule out repeated rows.
        assertEquals(6, new HashSet<String>(names(list(popular, 0))).size());
        // Tapping the recommended mood sends an intent with the mood's uid and the SIMPLEMOOD play
        // type.
        tap(list(recommended, 0), 0);
        Intent mood = Backend.started(main);
        assertEquals("m-drive", mood.getStringExtra("uid"));
        assertEquals(MusicPlayerService.PlayTypeEnum.SIMPLEMOOD.toString(), mood.getStringExtra("type"));

        final ViewPager banners = (ViewPager) home.findViewById(R.id.bannerPager);
        // Banners arrive asynchronously, so the pager has no page to click until it has child
        // views.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banners.getChildCount() > 0;
            }
        });
        // Clicking the first banner page must open its link with ACTION_VIEW.
        banners.getChildAt(0).performClick();
        Intent browser = Backend.started(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://service.example/news", browser.getDataString());

        // Banners that come while Home is paused turn no page until it resumes.
        main.openRootFragment(HomeFragment.newInstance(null), "");
        main.getSupportFragmentManager().executePendingTransactions();
        controller.pause();
        final ViewPager paused = (ViewPager) main.findViewById(R.id.bannerPager);
        // The adapter is set when the banners arrive, which here happens while the activity is
        // paused.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paused.getAdapter() != null;
            }
        });
        // After Backend.settle(5500) the paused pager must still show its first page.
        Backend.settle(5500);
        assertEquals(0, paused.getCurrentItem());
        controller.resume();
    }

    @Test
    public void searchPagesAndOpensWhatIsTapped() {
        start(false);
        // The drawer's row 1 with child -1 leads to SearchFragment, as the next line requires.
        Backend.tapDrawerRow(main, 1, -1);
        Fragment search = Backend.shown(main, SearchFragment.class);
        ViewPager tabs = (ViewPager) search.getView().findViewById(R.id.pager);
        SearchView query = (SearchView) search.getView().findViewById(R.id.searchView);

        // Artists: the submitted query; the tapped artist opens with the similar artists beside it.
        Fragment artists = page(tabs, 0);
        // Submitting the query runs the search on the artist tab that is shown.
        query.setQuery("north", true);
        assertEquals(Arrays.asList("Northwind"), names(list(artists, R.id.gridView)));
        // Tapping the artist opens ArtistPagerFragment, whose tab 0 lists albums and tab 1 the
        // similar artists.
        tap(list(artists, R.id.gridView), 0);
        ViewPager artistTabs = (ViewPager) Backend.shown(main, ArtistPagerFragment.class).getView().findViewById(R.id.pager);
        Fragment artist = page(artistTabs, 0);
        Fragment similar = page(artistTabs, 1);
        assertEquals(Arrays.asList("Cold Harbour", "Split Circuit"), names(list(artist, R.id.gridView)));
        assertEquals("Static Bloom", names(list(similar, R.id.gridView)).get(0));
        // Back returns to search, whose query view the next steps keep using.
        main.onBackPressed();

        // Albums: switching the tab searches the query there; the tapped album opens its page.
        query.setQuery("harbour", false);
        tabs.setCurrentItem(1);
        Fragment albums = page(tabs, 1);
        assertEquals(Arrays.asList("Cold Harbour"), names(list(albums, R.id.gridView)));
        tap(list(albums, R.id.gridView), 0);
        AlbumMainFragment album = Backend.shown(main, AlbumMainFragment.class);
        assertEquals(Arrays.asList("Cold Harbour", "Northern Lights", "Salt Wind"), names(list(album, R.id.track_list)));
        main.onBackPressed();

        // Songs: all 25 tracks match "o"; each scroll to the end loads the next page, each item once,
        // also after a page that failed. The loading row at the end plays nothing.
        query.setQuery("o", false);
        tabs.setCurrentItem(2);
        Fragment songs = page(tabs, 2);
        final AbsListView songList = (AbsListView) list(songs, R.id.list);
        // The first page holds 10 of the 25 matches; position 10 lies just past them, where the
        // loading row is.
        assertEquals(10, names(songList).size());
        tap(songList, 10);
        CommunicationBase session = CommunicationBase.getInstance(main);
        // A stale token makes the next page request fail; the real token is kept to put back
        // afterwards.
        String token = session.getToken();
        session.setToken("stale");
        // The toast record is cleared so the wait below sees only the error from this scroll.
        ShadowToast.reset();
        scrollToEnd(songList);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getString(R.string.SERVER_ERROR).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        session.setToken(token);
        // With the token restored, two more scrolls must grow the list past 10 and then past 20
        // items, so the page that failed is loaded again rather than skipped.
        for (final int shown : new int[] {10, 20}) {
            scrollToEnd(songList);
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return names0(songList).size() > shown;
                }
            });
        }
        // Both checks are needed: the set of 25 would hide a repeated item, and the plain count of
        // 25 would hide a lost one.
        assertEquals(25, new HashSet<String>(names0(songList)).size());
        assertEquals(25, names0(songList).size());
        String song = names0(songList).get(22);
        // A song from the third page plays on its own: a one-track list from position 0 without
        // shuffle.
        tap(songList, 22);
        assertEquals(Arrays.asList(song), playedList(0, false));

        // Turned with the device, the screen still searches in the tab that it shows.
        controller.recreate();
        main = controller.get();
        search = Backend.shown(main, SearchFragment.class);
        tabs = (ViewPager) search.getView().findViewById(R.id.pager);
        ((SearchView) search.getView().findViewById(R.id.searchView)).setQuery("salt", true);
        // Tab 2 is still the tab shown, so the submitted query fills the song list.
        assertEquals(Arrays.asList("Salt Wind"), names(list(page(tabs, 2), R.id.list)));
    }

    @Test
    public void albumPagePlaysAndKeepsTheFavourite() {
        start(true);
        View home = Backend.shown(main, HomeFragment.class).getView();
        ViewPager tabs = (ViewPager) home.findViewById(R.id.pager);
        AdapterView<?> latest = list(page(tabs, 0), 0);
        // Waits for the latest list to fill before tapping an album by name.
        names(latest);
        tap(latest, "Paper Engines");
        Fragment album = Backend.shown(main, AlbumMainFragment.class);
        View page = album.getView();
        List<String> tracks = Arrays.asList("Paper Engine", "Fold and Fly", "Last Train Home");
        assertEquals(tracks, names(list(album, R.id.track_list)));
        assertEquals("Copper Lines", ((TextView) page.findViewById(R.id.artistTextView)).getText().toString());

        // Play sends the whole album from position 0; tapping track 2 sends the same list from
        // position 2.
        page.findViewById(R.id.playButton).performClick();
        assertEquals(tracks, playedList(0, false));
        tap(list(album, R.id.track_list), 2);
        assertEquals(tracks, playedList(2, false));

        favouriteToggles(page.findViewById(R.id.favouriteButton), "Paper Engines", true);
    }

    @Test
    public void artistPagePlaysSharesAndKeepsTheFavourite() {
        start(true);
        // The artist is opened directly by uid, not through a list.
        main.onAddOpenSubFragment(ArtistMainFragment.newInstance("ar-copper"), true);
        Fragment artist = Backend.shown(main, ArtistMainFragment.class);
        View page = artist.getView();
        assertEquals(Arrays.asList("Rust and Signal", "Paper Engines"), names(list(artist, R.id.gridView)));
        // The track list is the grid's footer, below the albums.
        AdapterView<?> trackList = ReflectionHelpers.getField(artist, "trackListView");
        List<String> tracks = names(trackList);
        assertEquals(7, tracks.size());
        assertEquals("Copper Lines", ((TextView) page.findViewById(R.id.artistNameTextView)).getText().toString());

        // Both the radio and the play button must send an ARTISTMOOD intent carrying this artist's
        // uid.
        for (int button : new int[] {R.id.radioButton, R.id.playButton}) {
            page.findViewById(button).performClick();
            Intent radio = Backend.started(main);
            assertEquals("ar-copper", radio.getStringExtra("uid"));
            assertEquals(MusicPlayerService.PlayTypeEnum.ARTISTMOOD.toString(), radio.getStringExtra("type"));
        }
        tap(trackList, 3);
        assertEquals(tracks, playedList(3, false));

        // The log is cleared so the first ShareDialog entry is the one from this click.
        ShadowLog.clear();
        page.findViewById(R.id.shareButton).performClick();
        Backend.settle(100);
        assertEquals("shared http://gaan.example/facebook.html#artist/ar-copper", ShadowLog.getLogsForTag("ShareDialog").get(0).msg);

        favouriteToggles(page.findViewById(R.id.favouriteButton), "Copper Lines", false);

        // Tapping an album in the artist's grid opens AlbumMainFragment with that album's tracks.
        tap(list(artist, R.id.gridView), "Paper Engines");
        assertEquals(Arrays.asList("Paper Engine", "Fold and Fly", "Last Train Home"),
                names(list(Backend.shown(main, AlbumMainFragment.class), R.id.track_list)));
    }

    @Test
    public void featuredPlaylistsShowTheChosenCategoryAndGenre() {
        start(true);
        // Drawer row 3, child 0 leads to the playlist categories; child 1 later leads to the
        // genres.
        Backend.tapDrawerRow(main, 3, 0);
        Fragment categories = Backend.shown(main, PlaylistsCategoryFragment.class);
        assertEquals(Arrays.asList("Chill", "Energy"), names(list(categories, R.id.list)));
        tap(list(categories, R.id.list), 1);
        Fragment energy = Backend.shown(main, FeaturedPlaylistsFragment.class);
        assertEquals(Arrays.asList("Gym Floor", "Garage Days"), names(list(energy, R.id.gridView)));
        // The activity title follows the chosen category.
        assertEquals("Energy", main.getTitle().toString());

        tap(list(energy, R.id.gridView), 1);
        // The tap's transaction runs at once, so the shuffle button can be checked before any
        // wait; it must then be disabled.
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(main.findViewById(R.id.shuffleButton).isEnabled());
        Fragment playlist = Backend.shown(main, FeaturedPlaylistMainFragment.class);
        List<String> tracks = Arrays.asList("Signal Fire", "Paper Engine", "Cold Harbour", "Iron Morning", "Fold and Fly",
                "Salt Wind", "Rust Belt Radio");
        assertEquals(tracks, names(list(playlist, R.id.track_list)));
        // Shuffle sends the list from position 0 with shuffle on; a tapped track sends it from its
        // own position without shuffle.
        playlist.getView().findViewById(R.id.shuffleButton).performClick();
        assertEquals(tracks, playedList(0, true));
        tap(list(playlist, R.id.track_list), 4);
        assertEquals(tracks, playedList(4, false));
        ShadowLog.clear();
        playlist.getView().findViewById(R.id.shareButton).performClick();
        Backend.settle(100);
        assertEquals("shared http://music.example/facebook.html#playlist/pl-garage", ShadowLog.getLogsForTag("ShareDialog").get(0).msg);

        Backend.tapDrawerRow(main, 3, 1);
        Fragment genres = Backend.shown(main, PlaylistsGenresFragment.class);
        assertEquals(Arrays.asList("Rock", "Jazz", "Electronic"), names(list(genres, R.id.listView)));
        tap(list(genres, R.id.listView), 2);
        Fragment electronic = Backend.shown(main, FeaturedPlaylistByGenreFragment.class);
        assertEquals(Arrays.asList("Evening Drift", "Gym Floor"), names(list(electronic, R.id.listView)));
        tap(list(electronic, R.id.listView), 0);
        // The genre playlist opens the same main fragment, here with five tracks.
        assertEquals(5, names(list(Backend.shown(main, FeaturedPlaylistMainFragment.class), R.id.track_list)).size());
    }

    @Test
    public void featuredMoodsShowTheChosenCategory() {
        start(false);
        Backend.tapDrawerRow(main, 2, 0);
        Fragment categories = Backend.shown(main, MoodCategoryFragment.class);
        // Mood categories are found under the platform id android.R.id.list, not an app id.
        assertEquals(Arrays.asList("Chill", "Energy", "Focus"), names(list(categories, android.R.id.list)));
        tap(list(categories, android.R.id.list), 1);
        Fragment energy = Backend.shown(main, FeaturedMoodFragment.class);
        assertEquals(Arrays.asList("Night Drive", "Loud and Clear"), names(list(energy, R.id.gridView)));
        assertEquals("Energy", main.getTitle().toString());

        // A category list that comes back empty asks for no moods and takes the loading dialog away.
        FeaturedMoodFragment none = FeaturedMoodFragment.newInstance();
        main.onAddOpenSubFragment(none, true);
        main.getSupportFragmentManager().executePendingTransactions();
        // The loading dialog shows as soon as the fragment has been added.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An empty category list goes straight to the success callback, which must close the
        // dialog.
        none.categoryCallOnSuccess(new ArrayList<CategoryItemModel>());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Binds a row to the first item, with a picture, and reuses it for the second, without one,
     * once the picture is shown or while it is on its way.
     */
    private ImageView reused(BaseAdapter adapter, int image, final int placeholder, boolean loaded) {
        FrameLayout parent = new FrameLayout(main);
        // With no convertView the adapter makes a new row, for item 0.
        View row = adapter.getView(0, null, parent);
        final ImageView view = (ImageView) row.findViewById(image);
        if (loaded) {
            // With loaded, waits until the drawable is no longer the placeholder resource; without
            // it, item 1 is bound while item 0's picture may still be on its way.
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != placeholder;
                }
            });
        }
        // Passing the old row as convertView makes the adapter reuse it for item 1.
        adapter.getView(1, row, parent);
        // The drawable seen right after rebinding must still be the same object after
        // Backend.settle(1000), so no late load for item 0 replaced it.
        Drawable shown = view.getDrawable();
        Backend.settle(1000);
        assertSame(shown, view.getDrawable());
        return view;
    }

    /** A picture that no earlier test has loaded, so that it is not in the image cache. */
    private static String picture(String key) {
        // System.nanoTime makes the URL differ on every call, the key followed by the current
        // nanoTime and then the size suffix.
        return "https://service.example/img/" + key + System.nanoTime() + "-100x100.png";
    }

    @Test
    public void rowsReusedForAnItemWithoutAPictureShowTheDefault() {
        start(false);
        AlbumModel cover = new AlbumModel();
        cover.setImageUrl(picture("al-rust"));
        // The second album has no picture URL; after reuse its row must show the album default,
        // not the first cover.
        ImageView album = reused(new AlbumAdapter(main, new ArrayList<AlbumModel>(Arrays.asList(cover, new AlbumModel()))),
                R.id.imageView, R.drawable.defaultalbum, true);
        assertEquals(R.drawable.defaultalbum, shadowOf(album.getDrawable()).getCreatedFromResId());
        ArtistModel face = new ArtistModel();
        face.setImageUrl(picture("ar-copper"));
        ImageView artist = reused(new ArtistAdapter(main, new ArrayList<ArtistModel>(Arrays.asList(face, new ArtistModel()))),
                R.id.imageView, R.drawable.defaultartist, true);
        assertEquals(R.drawable.defaultartist, shadowOf(artist.getDrawable()).getCreatedFromResId());
        SearchDataModel found = new SearchDataModel();
        found.setImageUrl(picture("al-blue"));
        // One results list feeds both search adapters, which check the album and the artist
        // default in turn.
        ArrayList<SearchDataModel> results = new ArrayList<SearchDataModel>(Arrays.asList(found, new SearchDataModel()));
        ImageView searchedAlbum = reused(new SearchAlbumAdapter(main, results), R.id.imageView, R.drawable.defaultalbum, true);
        assertEquals(R.drawable.defaultalbum, shadowOf(searchedAlbum.getDrawable()).getCreatedFromResId());
        ImageView searchedArtist = reused(new SearchArtistAdatper(main, results), R.id.imageView, R.drawable.defaultartist, true);
        assertEquals(R.drawable.defaultartist, shadowOf(searchedArtist.getDrawable()).getCreatedFromResId());

        // A picture still loading for the row's earlier item does not come in over the default.
        MoodItemModel mood = new MoodItemModel();
        mood.setMoodPictureUrl(picture("m-deep"));
        // Checked with loaded false, so the row is reused while the mood picture may still be
        // loading.
        reused(new MyRadioListAdapter(main, new ArrayList<MoodItemModel>(Arrays.asList(mood, new MoodItemModel()))),
                R.id.imageView, R.drawable.defaultmood, false);
        TrackModel track = new TrackModel();
        track.setPictureUrl(picture("t-01"));
        track.setStatus(BaseTrackModel.TrackStatusEnum.Next);
        TrackModel bare = new TrackModel();
        bare.setStatus(BaseTrackModel.TrackStatusEnum.Next);
        // The placeholder of -1 matches no resource, and with loaded false it is never compared.
        reused(new NowPlayingItemAdapter(main, new ArrayList<TrackModel>(Arrays.asList(track, bare)), false),
                R.id.trackImage, -1, false);

        // Drawer rows: one with a picture shows it also in a row that had none.
        MenuItemModel plain = new MenuItemModel(1, "plain");
        MenuItemModel pictured = new MenuItemModel(2, "pictured");
        pictured.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Each group holds both items, so a group view and a child view can each be reused from
        // the plain row for the pictured one.
        Map<MenuItemModel, List<MenuItemModel>> menu = new LinkedHashMap<MenuItemModel, List<MenuItemModel>>();
        menu.put(plain, Arrays.asList(plain, pictured));
        menu.put(pictured, Arrays.asList(plain, pictured));
        ExpandableMenuListViewAdapter drawer = new ExpandableMenuListViewAdapter(main, menu);
        FrameLayout parent = new FrameLayout(main);
        // Group 1 is bound into the view made for group 0, so the pictured row reuses the plain
        // row's view and its image must be visible.
        View group = drawer.getGroupView(1, false, drawer.getGroupView(0, false, null, parent), parent);
        assertEquals(View.VISIBLE, group.findViewById(R.id.imageView).getVisibility());
        View child = drawer.getChildView(0, 1, false, drawer.getChildView(0, 0, false, null, parent), parent);
        assertEquals(View.VISIBLE, child.findViewById(R.id.imageView).getVisibility());
        // A selected child is not shown selected in the other groups.
        drawer.setSelectedGroupItem(0);
        drawer.setSelectedChildItem(0);
        assertTrue(drawer.getChildView(0, 0, false, null, parent).findViewById(R.id.textView).isActivated());
        assertFalse(drawer.getChildView(1, 0, false, null, parent).findViewById(R.id.textView).isActivated());
    }
}
