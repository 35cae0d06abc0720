/*
 * Robolectric tests of app start-up, run with native graphics so that views really draw into a
 * bitmap. splashHandsOver drives SplashScreenActivity with a given intent, checks that it starts
 * MainActivity, and returns that intent, which each test then uses to build MainActivity. The
 * first test waits until a Home grid page has items, then writes a PNG of the whole window. The
 * second opens an artist play link at a cold start and checks the PlayerActivity intent. It then
 * brings up that activity by hand and waits for playback, and finally passes a playlist link
 * through a new splash pass to the MainActivity already running.
 */
package hu.priviren.gaan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import hu.priviren.Backend;
import hu.priviren.gaan.fragment.Home2SubFragment;
import hu.priviren.gaan.fragment.HomeFragment;
import hu.priviren.gaan.player.MusicPlayerService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the splash hands over to MainActivity, which shows Home filled from the backend
 * stand-in. Also the README's start command, which keeps a picture of the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Both tests use this: it builds and fully sets up the splash with the given intent, then
     * returns the intent the splash started, so the caller builds MainActivity from it just as the
     * app would.
     */
    static Intent splashHandsOver(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Runs every main-looper task due within the next two seconds; a handover posted later
        // than that leaves no started intent, and the check below fails.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Robolectric returns and removes the oldest intent this activity started, or null if
        // there is none, in which case the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void splashOpensHomeFilledFromTheBackend() throws Exception {
        Backend.hostPlayerService(RuntimeEnvironment.getApplication());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, splashHandsOver(new Intent())).setup().get();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Home must be the fragment in R.id.container, and one of its child pages must be
                // a Home2SubFragment whose view is a GridView with at least one item; the cast
                // fails if that page's view is not a GridView.
                Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
                if (!(home instanceof HomeFragment)) {
                    return false;
                }
                for (Fragment page : home.getChildFragmentManager().getFragments()) {
                    if (page instanceof Home2SubFragment && page.getView() != null
                            && ((GridView) page.getView()).getCount() > 0) {
                        return true;
                    }
                }
                return false;
            }
        });
        Backend.settle(500);
        View screen = main.getWindow().getDecorView();
        // The decor view must already have a size: a width or height of zero makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or this throws.
        FileOutputStream out = new FileOutputStream(new File("target/screen.png"));
        // PNG is lossless, so the quality of 100 has no effect on the file.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void deepLinksPlayAtAColdStartAndInTheRunningApp() {
        Backend.hostPlayerService(RuntimeEnvironment.getApplication());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/artist/play/ar-northwind"));
        Intent next = splashHandsOver(link);
        assertEquals("artist", next.getStringExtra(SplashScreenActivity.TYPE));
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = running.get();
        // From /artist/play/ar-northwind, MainActivity must start the player with ar-northwind as
        // uid and ARTISTMOOD as type.
        Intent player = Backend.started(main);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("ar-northwind", player.getStringExtra("uid"));
        assertEquals(MusicPlayerService.PlayTypeEnum.ARTISTMOOD.toString(), player.getStringExtra("type"));
        // Robolectric does not launch started activities on its own, so the player is built by
        // hand from the intent that MainActivity started.
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayerService.isPlaying();
            }
        });

        // The splash replaces the client, so the running app signs in again before it plays.
        running.newIntent(splashHandsOver(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/playlist/play/pl-garage"))));
        // The second link reaches the activity already running through newIntent, and it must
        // start the player again with the playlist's id.
        assertEquals("pl-garage", Backend.started(main).getStringExtra("uid"));
    }
}
