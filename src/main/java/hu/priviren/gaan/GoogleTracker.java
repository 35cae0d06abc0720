/*
 * Wraps one analytics tracker, configured from the global_tracker XML resource, behind a lazily
 * created singleton that sends screen views and events. Every hit carries custom dimension 1 set
 * to "android". The class also declares string constants for page paths, event categories and
 * actions. GaanApp creates the instance at start-up; callers then use getInsance and the send
 * methods.
 */
package hu.priviren.gaan;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleTracker{

    public static final String HOME_PAGE = "/home_page";
    public static final String RADIO_PAGE = "/radio_page";
    public static final String MYRADIO_PAGE = "/myradio_page";
    public static final String MYPLAYLIST_PAGE = "/myplaylist_page";
    public static final String SEARCH_PAGE = "/search_page";
    public static final String PLAYER_PAGE = "/player_page";
    public static final String LOGIN_PAGE = "/login_page";
    public static final String REGISTER_PAGE = "/register_page";
    public static final String FORGOT_PWD_PAGE = "/forgot_password_page";
    public static final String SETTING_PAGE = "/setting_page";
    public static final String NOWPLAYING_PAGE = "/nowplaying_page";
    public static final String MENU_PAGE = "/menu";

    public static final String PLAYLIST_PAGE = "/playlist_page";
    public static final String POPULAR_SUBPAGE = "/popular_subpage";
    public static final String NEW_SUBPAGE = "/new_subpage";
    public static final String EDITORIAL_SUBPAGE = "/editorial_subpage";


    public static final String PLAY_CATEGORY = "play";
    public static final String ADVERTISMENT_CATEGORY = "advertisement";
    public static final String FUNCTION_CATEGORY = "function";

    public static final String PLAY_ALBUM_ACTION = "play_album";
    public static final String PLAY_TRACK_RADIO_ACTION = "play_track_radio";
    public static final String PLAY_PLAYLIST_ACTION = "play_playlist";
    public static final String PLAY_RADIO_ACTION = "play_radio";
    public static final String PLAY_ARTIST_RADIO_ACTION = "play_artist_radio";
    public static final String PLAY_GENRE_RADIO_ACTION = "play_genre_radio";
    public static final String PLAY_ARTIST_TRACKLIST_ACTION = "play_artist_tracklist";
    public static final String PLAY_FAVOURITE_TRACKLIST_ACTION = "play_favourite_tracklist";

    public static final String SEARCH_TRACK_ACTION = "track_search";
    public static final String SEARCH_ALBUM_ACTION = "album_search";
    public static final String SEARCH_ARTIST_ACTION = "artist_search";

    public static final String CLICK_ACTION = "click";
    public static final String OPEN_ACTION = "open";
    public static final String LISTENED_ACTION = "listened";

private static GoogleTracker instance;

    protected Tracker tracker;

    private final String ANDROID = "android";


    public GoogleTracker(Context context){
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        // newTracker reads its settings from the XML resource, so the tracking configuration lives
        // there rather than in code.
        tracker = analytics.newTracker(R.xml.global_tracker);

    }

    /**
     * Returns the existing instance if there is one; the context is used only on the first call,
     * and later contexts are ignored.
     */
    public static GoogleTracker getInsance(Context context) {

        if(instance==null){
            instance = new GoogleTracker(context);
        }

        return instance;
    }

    public void sendScreen(String screen) {
        if (tracker!=null) {
            //Nézet küldés
            tracker.setScreenName(screen);
            // Index 1 refers to the first custom dimension of the analytics property; every hit
            // this class sends fills it with "android".
            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, ANDROID).build());
        }
    }

    /**
     * The three sendEvent overloads build the same event hit and differ only in whether a label
     * and a numeric value are attached; with a null tracker each does nothing.
     */
    public void sendEvent(String category, String action){
        if (tracker!=null) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setCustomDimension(1, ANDROID)
                            .build()
            );
        }
    }

    public void sendEvent(String category, String action,String label){
        if (tracker!=null) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setCustomDimension(1, ANDROID)
                            .build()
            );
        }
    }

    /**
     * The value is attached as the event's numeric value, which analytics adds up across events
     * with the same category, action and label.
     */
    public void sendEvent(String category, String action,String label,long value){
        if (tracker!=null) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setValue(value)
                            .setCustomDimension(1, ANDROID)
                            .build()
            );
        }
    }
}
