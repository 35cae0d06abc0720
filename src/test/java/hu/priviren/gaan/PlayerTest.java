/*
 * Drives the player screen end to end under Robolectric: each test signs in, hosts
 * MusicPlayerService and starts PlayerActivity with the extras a caller would pass. It then clicks
 * views, sends broadcasts and advances the main looper's clock. Most checks wait in Backend.await
 * until the shown title, time or play state matches, or until server.log holds the expected
 * requests. The helpers share one order: start or radio or album creates the activity and waits
 * for a first title. Click, complete and change then wait for the title to move, and tearDown
 * destroys both the activity and the service afterwards.
 */
package hu.priviren.gaan;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import hu.priviren.Backend;
import hu.priviren.base.communication.listener.AlbumTrackListListener;
import hu.priviren.base.communication.listener.OpinionsCallListener;
import hu.priviren.base.communication.listener.SignUpCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.BaseTrackModel;
import hu.priviren.base.communication.model.OpinionModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.AlbumTrackListCall;
import hu.priviren.base.communication.withtoken.OpinionType;
import hu.priviren.base.communication.withtoken.OpinionsCall;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.communication.SignUpCall;
import hu.priviren.gaan.dialog.AddToPlaylistDialog;
import hu.priviren.gaan.fragment.PlayerMenuFragment;
import hu.priviren.gaan.model.MenuItemModel;
import hu.priviren.gaan.player.MusicPlayerService;
import hu.priviren.gaan.remotecontrol.MusicIntentReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player: PlayerActivity started with the intents that BaseMainFragment.Play and PlayOnline
 * build, MusicPlayerService fed the intents that the app starts (the device's part), the backend
 * stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Set in setUp for each test; passed to the activity intent, the backend calls and the
     * broadcasts.
     */
    private Application app;
    /**
     * The service the player talks to; helpers read its ad state and its foreground notification,
     * and tearDown destroys it.
     */
    private MusicPlayerService service;
    /**
     * Stays null until start builds an activity, so tearDown destroys an activity only in tests
     * that built one; rotated replaces its instance in place.
     */
    private ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() {
        // Signs in with the fixed account before any activity exists, so the first backend call
        // already carries a token.
        app = RuntimeEnvironment.getApplication();
        Backend.signIn(app, Backend.USER, Backend.PASSWORD);
        service = Backend.hostPlayerService(app);
    }

    /** Leaves no receiver, player or loop running into the next test. */
    @After
    public void tearDown() {
        if (controller != null) {
            // Destroys in lifecycle order, pause then stop then destroy, so the activity's own
            // teardown runs as it would on a device.
            controller.pause().stop().destroy();
        }
        service.onDestroy();
    }

    /** Waits until the player shows a track other than the one it showed, letting an ad play out. */
    private String change(final PlayerActivity player, final String from) {
        // Success needs a non-empty title that differs from the given one, so change(player, "")
        // waits only for any title at all.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idling 61 seconds of looper time runs a one-minute stream (its length shows as
                // 01:00 in the first test) past its end, so an ad between tracks finishes inside
                // the wait.
                if (service.isAdPlaying()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
                }
                String now = song(player);
                return now.length() > 0 && !now.equals(from);
            }
        });
        return song(player);
    }

    private String click(PlayerActivity player, int button) {
        // The title is read before the click so that the wait can tell the new track from the old
        // one.
        String from = song(player);
        player.findViewById(button).performClick();
        return change(player, from);
    }

    /** Plays the current track to its end. */
    private String complete(PlayerActivity player) {
        String from = song(player);
        // Started intents are handed to the service first, so the track is running before the
        // clock is moved past its one-minute length.
        Backend.deliverStartedIntents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        return change(player, from);
    }

    /** Lets a second pass and waits until the player shows the time. */
    private void progress(final PlayerActivity player, final String time) {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock one second and then compares the time view with the
                // wanted text, so the wanted time must be reachable in whole-second steps.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return text(player, R.id.playerCurrentTimeTextView).equals(time);
            }
        });
    }

    private static String song(PlayerActivity player) {
        return text(player, R.id.playerSongTextView);
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private PlayerActivity start(Intent intent) {
        // The class is set here, so the callers build intents with extras only.
        intent.setClass(app, PlayerActivity.class);
        intent.putExtra("isnew_player", true);
        // setup() runs create, start and resume, so the returned activity is already resumed and
        // the service has the intent.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        // Returns only after the player shows its first title, so callers can read song(player) at
        // once.
        change(player, "");
        return player;
    }

    /** BaseMainFragment.Play's intent. */
    private PlayerActivity radio(String uid, MusicPlayerService.PlayTypeEnum type) {
        // For uid "m-rainy" the extras are uid and title "m-rainy", externalUid "ext-m-rainy" and
        // the type's name, such as "SIMPLEMOOD".
        return start(new Intent().putExtra("uid", uid).putExtra("title", uid).putExtra("externalUid", "ext-" + uid)
                .putExtra("type", type.toString()));
    }

    /** BaseMainFragment.PlayOnline's intent, with the album's tracks from the stand-in. */
    private PlayerActivity album(String albumUid, boolean shuffle) {
        // A final list lets the anonymous listener hand its result back; the first result is the
        // only one read.
        final List<ArrayList<TrackModel>> tracks = new ArrayList<>();
        new AlbumTrackListCall(app, CommunicationBase.getInstance(app), albumUid, new AlbumTrackListListener() {
            @Override
            public void albumTrackCallOnSuccess(ArrayList<TrackModel> result) {
                tracks.add(result);
            }

            @Override
            public void albumTrackCallOnFailure(String errorMessage) {
            }
        }).call();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tracks.isEmpty();
            }
        });
        // Position 0 starts the first track of the list as the backend returned it; shuffle
        // decides whether play then follows that order.
        return start(new Intent().putExtra("uid", albumUid).putExtra("title", albumUid).putExtra("list", tracks.get(0))
                .putExtra("position", 0).putExtra("shuffle", shuffle).putExtra("type", "ONLINE"));
    }

    private static int serverLog(String... parts) throws Exception {
        int n = 0;
        // The log sits in the same folder as the file named by the jdk.net.hosts.file property,
        // which must be set or File gets a null path.
        File log = new File(new File(System.getProperty("jdk.net.hosts.file")).getParentFile(), "server.log");
        // A line counts only if it holds every part; with no parts every line counts, and with
        // "A","B" the line "A x B" counts while "A only" does not.
        for (String line : Files.readAllLines(log.toPath())) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    private OpinionModel opinion(String trackUid) {
        final List<OpinionModel> got = new ArrayList<>();
        // The listener keeps all opinions of the track, and the method returns the first one,
        // which is the only one the tests check.
        OpinionsCall.getInstance(app, CommunicationBase.getInstance(app), trackUid, OpinionType.TRACK_OPINION, new OpinionsCallListener() {
            @Override
            public void opinionsCallOnSuccess(ArrayList<OpinionModel> result, OpinionType type) {
                got.addAll(result);
            }

            @Override
            public void opinionsCallOnFailure(String reason) {
            }
        }).call();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        return got.get(0);
    }

    /** Signs a new user up and in, so that the opinions start empty. */
    private void newUser() {
        // The nanoTime suffix makes the name new on each run, so the fresh account starts without
        // likes or bans.
        final String name = "player" + System.nanoTime();
        final List<Integer> code = new ArrayList<>();
        SignUpCall.SignUpParameter param = new SignUpCall.SignUpParameter();
        param.setUsername(name);
        param.setEmail(name + "@example.com");
        param.setPassword("secret123");
        param.setCulture("en");
        // Only the arrival of a result is awaited; its value is not checked before signing in as
        // the new user.
        new SignUpCall(app, CommunicationBase.getInstance(app), param, new SignUpCallListener() {
            @Override
            public void signUpCallOnFailure(String reason) {
            }

            @Override
            public void signUpCallOnSuccess(int result) {
                code.add(result);
            }
        }).call();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !code.isEmpty();
            }
        });
        // Signing in afterwards replaces the session of setUp, so later calls act for the new
        // account.
        Backend.signIn(app, name, "secret123");
    }

    private void menu(PlayerActivity player, int label) {
        player.findViewById(R.id.openMoreMenuPlayerButton).performClick();
        // Idling lets the menu dialog attach, so pick can find it by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        pick(player, label);
    }

    /** Taps a row of the open track menu. */
    private void pick(PlayerActivity player, int label) {
        // The menu is looked up by its class-name tag, so a menu shown again after a rotation is
        // found the same way.
        DialogFragment menu = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(PlayerMenuFragment.class.getName());
        ListView rows = (ListView) menu.getView().findViewById(R.id.listView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by their shown name against the label's string, so the match
            // follows the current locale.
            if (((MenuItemModel) rows.getItemAtPosition(i)).getName().equals(player.getString(label))) {
                // Every matching row is clicked, with no view passed; if no row matches, nothing
                // is clicked.
                rows.performItemClick(null, i, i);
            }
        }
        // Idling runs whatever the row's click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player built again, as after a rotation of the device. */
    private PlayerActivity rotated() {
        // References to the old activity go stale here, so callers must use the returned instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void moodRadioPlaysAndWalksTheQueue() {
        final PlayerActivity player = radio("m-rainy", MusicPlayerService.PlayTypeEnum.SIMPLEMOOD);
        String first = song(player);
        // The first radio track's artist and its one-minute total time come from the backend's
        // answer.
        assertEquals("Velvet Hours", text(player, R.id.playerArtistTextView));
        assertEquals("01:00", text(player, R.id.playerTotalTimeTextView));
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The background turns into a BitmapDrawable only once the cover image has been
                // loaded and applied.
                return player.findViewById(R.id.backgroundLayout).getBackground() instanceof BitmapDrawable;
            }
        });
        String second = click(player, R.id.playerNextImageButton);
        // Half way into the track (a drag of the seek bar), prev starts the track again.
        SeekBar bar = (SeekBar) player.findViewById(R.id.playerSeekBar);
        // A progress of 50 with fromUser true moves to half of the one-minute track, 00:30, so the
        // time view reaches 00:31 one second later.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        progress(player, "00:31");
        // Past the start of a track, prev restarts it: the view falls back to 00:01 and the title
        // stays the second one.
        player.findViewById(R.id.playerPrevImageButton).performClick();
        progress(player, "00:01");
        assertEquals(second, song(player));
        // A swipe to the right forces the previous track.
        View image = player.findViewById(R.id.playerImageScrollView);
        // Scrolling to a third of the current offset moves the strip towards its left-hand image,
        // and the ACTION_UP that follows lets the view snap and pick the track.
        image.scrollTo(image.getScrollX() / 3, 0);
        image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Canvas screen = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            // The snap animation moves a frame at a time.
            player.getWindow().getDecorView().draw(screen);
            // Thirty frames of 20 ms give the snap about 600 ms of clock, each preceded by a draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The swipe goes back to the first track; playing it out then advances to the second
        // again.
        assertEquals(first, change(player, second));
        assertEquals(second, complete(player));
    }

    @Test
    public void trackListPlaysWithShuffleAndRepeat() throws Exception {
        PlayerActivity player = album("al-rust", true);
        // The play-log lines are matched by this session's token, narrowing the count to requests
        // made with it.
        final String token = CommunicationBase.getInstance(app).getToken();
        String first = song(player);
        HashSet<String> played = new HashSet<>();
        played.add(first);
        for (int i = 0; i < 3; i++) {
            played.add(click(player, R.id.playerNextImageButton));
        }
        // Four different titles show that shuffle did not repeat a track within the first four.
        assertEquals(4, played.size());
        // Repeat steps from off to one track to all tracks, which goes round to the start of the
        // shuffled order.
        player.findViewById(R.id.playerRepeatToggleButton).performClick();
        player.findViewById(R.id.playerRepeatToggleButton).performClick();
        // With repeat on all tracks, the end of the last track played wraps to the first of the
        // shuffled order.
        assertEquals(first, complete(player));
        // The play log: three skips and one track played to its end.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The three next clicks are logged as Skip and the completed track as the single
                // Play.
                return serverLog("RegisterTrackPlaylogEvent", "eventType=Skip", token) == 3
                        && serverLog("RegisterTrackPlaylogEvent", "eventType=Play", token) == 1;
            }
        });
    }

    @Test
    public void likeAndBanReachTheBackend() {
        // A new user keeps likes or bans from earlier runs out of the opinion checks below.
        newUser();
        PlayerActivity player = album("al-rust", false);
        // Without shuffle the album starts at its first track.
        assertEquals("Iron Morning", song(player));
        player.findViewById(R.id.playerFavouriteImageButton).performClick();
        final String saved = player.getString(R.string.ADD_TO_FAVORITE_SAVED);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The opinion of track uid t-01 is read straight from the backend, not from the screen.
        assertTrue(opinion("t-01").isLiked());
        menu(player, R.string.BAN);
        // Banning skips the current track, so the title moves to the album's next one.
        assertEquals("Signal Fire", change(player, "Iron Morning"));
        assertTrue(opinion("t-01").isBanned());
        // The track menu and the add-to-playlist dialog still act on their track after a rotation.
        player.findViewById(R.id.openMoreMenuPlayerButton).performClick();
        // The menu is opened on the old activity and picked on the recreated one, so the menu must
        // survive recreation.
        player = rotated();
        pick(player, R.string.ADD_TO_PLAYLIST);
        player = rotated();
        DialogFragment add = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(AddToPlaylistDialog.class.getName());
        // The dialog fragment is found again by tag after the second rotation before its create
        // button is pressed.
        add.getView().findViewById(R.id.createPlaylistButton).performClick();
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.editText)).setText("Kept");
        // Confirming the name creates the playlist, and the SAVED toast awaited below marks
        // success.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String added = player.getString(R.string.SAVED);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return added.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        player.findViewById(R.id.openMoreMenuPlayerButton).performClick();
        player = rotated();
        pick(player, R.string.VIEW_ARTIST);
        // Viewing the artist closes the player with a result; the artist extra carries the current
        // track's artist.
        assertEquals(MainActivity.VIEW_ARTIST_RESULT, shadowOf(player).getResultCode());
        assertEquals("Copper Lines", ((ArtistModel) shadowOf(player).getResultIntent().getParcelableExtra("artist")).getName());
    }

    @Test
    public void adPlaysBetweenTracksAndIsReported() throws Exception {
        // The log grows across tests, so the count is taken before this test and only the increase
        // is checked.
        final int reports = serverLog("ReportAdvertisment");
        PlayerActivity player = album("al-rust", false);
        click(player, R.id.playerNextImageButton);
        click(player, R.id.playerNextImageButton);
        // A plain click here, since the ad does not change the title in a way change could wait
        // for.
        player.findViewById(R.id.playerNextImageButton).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.isAdPlaying();
            }
        });
        // Idling lets the ad views be laid out before their text and visibility are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gaan Premium", text(player, R.id.adTitle));
        assertTrue(player.findViewById(R.id.adTitle).isShown());
        // During the ad the title view still shows the album's title.
        assertEquals("Rust Belt Radio", song(player));
        // After 61 seconds the one-minute ad is over and the next track is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Copper Sky", change(player, "Rust Belt Radio"));
        assertFalse(player.findViewById(R.id.adTitle).isShown());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The ad listened to its end is reported once.
                return serverLog("ReportAdvertisment") == reports + 1;
            }
        });
    }

    @Test
    public void aStreamThatBreaksOffIsNotPlayedOut() throws Exception {
        // The ad's stream and Iron Morning's break off after a second.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // Every stream gets 60 seconds of duration and no preparation delay.
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
                if (source.equals(DataSource.toDataSource("https://service.example/ads/ad-premium.wav"))
                        || source.equals(DataSource.toDataSource("https://service.example/stream/t-01.wav"))) {
                    // The error comes one second in; -1004 is passed as the extra code as it
                    // stands.
                    info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
                }
                return info;
            }
        });
        // Taken before the run, as the log keeps lines from other tests.
        final int reports = serverLog("ReportAdvertisment");
        PlayerActivity player = album("al-rust", false);
        // The broken track stops the player instead of going on to the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the error has fired; the intents started by then are delivered and a
        // further second passes before the title is read.
        Backend.deliverStartedIntents();
        Backend.settle(1000);
        // The title stays on the broken track because the player stopped rather than moving on.
        assertEquals("Iron Morning", song(player));
        // The next button still moves on from a stopped track.
        click(player, R.id.playerNextImageButton);
        click(player, R.id.playerNextImageButton);
        player.findViewById(R.id.playerNextImageButton).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.isAdPlaying();
            }
        });
        // The broken ad lets the track change go on once, and it is not reported as listened.
        assertEquals("Copper Sky", change(player, "Rust Belt Radio"));
        // A further second passes with no new track change after the one the broken ad let
        // through.
        Backend.settle(1000);
        assertEquals("Copper Sky", song(player));
        // An ad that broke off adds no report.
        assertEquals(reports, serverLog("ReportAdvertisment"));
    }

    @Test
    public void mediaButtonCallAndUnpluggingControlPlayback() throws Exception {
        final PlayerActivity player = radio("g-jazz", MusicPlayerService.PlayTypeEnum.GENREMOOD);
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MusicIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The media button reaches the receiver through its explicit component; each send toggles
        // between play and pause.
        app.sendBroadcast(button);
        playing(player, false);
        app.sendBroadcast(button);
        playing(player, true);
        // A call pauses the player until it ends.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // A ringing call pauses; the idle state that follows resumes.
        playing(player, false);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        playing(player, true);
        // Another app taking the audio focus stops the music until the focus comes back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // The listener is the one from the service's last focus request, so the service must have
        // asked for focus first.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        String at = text(player, R.id.playerCurrentTimeTextView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of clock with no change in the time view proves playback stopped, not only
        // the button state.
        assertEquals(at, text(player, R.id.playerCurrentTimeTextView));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After focus comes back the same three seconds move the time on.
        assertFalse(at.equals(text(player, R.id.playerCurrentTimeTextView)));
        // Music that the user paused stays paused after a call that did not ring.
        app.sendBroadcast(button);
        // This pause is the user's, so the call ending must not resume play.
        playing(player, false);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Backend.deliverStartedIntents();
        // Delivering the started intents and waiting half a second gives any wrong resume time to
        // show before play state is checked.
        Backend.settle(500);
        playing(player, false);
        // The notification's next button.
        shadowOf(service).getLastForegroundNotification().actions[2].actionIntent.send();
        // The notification's third action skips to the next track, which also restarts play.
        change(player, song(player));
        playing(player, true);
        // Unplugging the headphones pauses it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The noisy broadcast pauses playback.
        playing(player, false);
    }

    /** Waits for the play state, as the notification's middle button and the player's button show it. */
    private void playing(final PlayerActivity player, final boolean playing) {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second action of the notification is the play-pause action; its title names
                // what a tap would do, so PAUSE means playing.
                Notification notification = shadowOf(service).getLastForegroundNotification();
                String action = notification.actions[1].title.toString();
                // The button's state is read from the resource id its background was made from,
                // pause_bg when playing and play_bg when paused.
                int button = shadowOf(player.findViewById(R.id.playerPlayPauseImageButton).getBackground()).getCreatedFromResId();
                return action.equals(player.getString(playing ? R.string.PLAYER_PAUSE_TRACK : R.string.PLAYER_PLAY_TRACK))
                        && button == (playing ? R.drawable.pause_bg : R.drawable.play_bg);
            }
        });
    }

    @Test
    public void nowPlayingJumps() throws Exception {
        final PlayerActivity player = radio("ar-copper", MusicPlayerService.PlayTypeEnum.ARTISTMOOD);
        // The count after the radio started is the baseline, as the radio must not be initialized
        // again below.
        int started = serverLog("player/initialize");
        shadowOf(player).clickMenuItem(R.id.nowplaylist);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView rows = (ListView) player.findViewById(R.id.listView);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than two rows are needed so that row 2 exists to click.
                return rows.getCount() > 2;
            }
        });
        // The queue keeps following the player after the screen was left and shown again.
        controller.pause().resume();
        // The target is read after the pause and resume, from the list that survives them.
        final String target = ((TrackModel) rows.getItemAtPosition(2)).getName();
        rows.performItemClick(null, 2, 2);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the title and the row marked Current must match the target.
                if (!song(player).equals(target)) {
                    return false;
                }
                for (int i = 0; i < rows.getCount(); i++) {
                    TrackModel row = (TrackModel) rows.getItemAtPosition(i);
                    // Only the first row marked Current is checked; a queue with none fails the
                    // poll.
                    if (row.getStatus() == BaseTrackModel.TrackStatusEnum.Current) {
                        return row.getName().equals(target);
                    }
                }
                return false;
            }
        });
        // Back on the player, and after a rotation, the radio goes on: it is not started again.
        shadowOf(player).clickMenuItem(R.id.playerMode);
        // The menu switches back to the player before the rotation, so the recreated activity must
        // keep showing the same radio.
        final PlayerActivity rotated = rotated();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return song(rotated).equals(target);
            }
        });
        Backend.settle(1000);
        // An unchanged initialize count shows the radio went on rather than being started again.
        assertEquals(started, serverLog("player/initialize"));
    }
}
