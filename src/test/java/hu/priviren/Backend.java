package hu.priviren;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import hu.priviren.base.communication.listener.AuthTokenCallListener;
import hu.priviren.base.communication.withouttoken.SignInCall;
import hu.priviren.gaan.MainActivity;
import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.player.MusicPlayerService;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: waits for the backend stand-in's answers, which loopj delivers on the main looper,
 * and plays the host's part for the player service (binding, media decoding).
 */
public final class Backend {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo1234";

    private static MusicPlayerService hosted;
    private static Application hostedBy;

    private Backend() {
    }

    /** Waits until done, handing the intents that the app started to the hosted player service. */
    public static void await(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 30000;
        try {
            deliverStartedIntents();
            while (!done.call()) {
                assertTrue("timed out waiting for the backend", System.currentTimeMillis() < end);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                deliverStartedIntents();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper for a while, so that answers in flight arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the process-wide client in as the seeded user, the way the app's login does. */
    public static CommunicationBase signIn(Context context, String user, String password) {
        final CommunicationBase communicationBase = CommunicationBase.getInstance(context);
        final boolean[] answered = new boolean[1];
        SignInCall call = new SignInCall(context, communicationBase, new AuthTokenCallListener() {
            @Override
            public void onAuthTokenSuccess(boolean hasModel) {
                answered[0] = true;
            }

            @Override
            public void onAuthTokenFailure(String errorMessage) {
                answered[0] = true;
            }
        });
        call.setAuthData(user, password);
        call.call();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
        return communicationBase;
    }

    /** Hands the intents that the app started to the hosted player service, as the device does. */
    public static void deliverStartedIntents() {
        Intent intent;
        while (hostedBy == RuntimeEnvironment.getApplication()
                && (intent = Shadows.shadowOf(hostedBy).getNextStartedService()) != null) {
            if (intent.getAction() != null) {
                hosted.onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * Does what the device does for MusicPlayerService: binds it for activities, hands it the
     * intents started for it (in await) and gives every stream a duration of a minute.
     */
    public static MusicPlayerService hostPlayerService(Application application) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        hosted = service;
        hostedBy = application;
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MusicPlayerService.class),
                service.onBind(new Intent(application, MusicPlayerService.class)));
        return service;
    }

    /** Waits for the next activity that the activity starts and gives its intent. */
    public static Intent started(final Activity activity) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the screen on top of the activity's container is of the given type and has its view. */
    public static <T extends Fragment> T shown(final FragmentActivity activity, final Class<T> type) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                return type.isInstance(top) && top.getView() != null;
            }
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Taps a drawer row of MainActivity: a child of an expandable group, or a group when child is -1. */
    public static void tapDrawerRow(MainActivity main, int group, int child) {
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menuListView);
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        if (child >= 0) {
            menu.expandGroup(group);
            packed = ExpandableListView.getPackedPositionForChild(group, child);
        }
        menu.performItemClick(menu, menu.getFlatListPosition(packed), 0);
    }
}
