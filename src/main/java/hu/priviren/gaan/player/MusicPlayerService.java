/*
 * Runs audio playback as an Android service. Start intents and media-session callbacks load a
 * session in one of two ways: from a track list passed in by the caller, or from
 * MoodEngineBaseNew. The stream URL is fetched and played in one MediaPlayer, while a second
 * MediaPlayer holds a preloaded advertisement. Skips, previous, jumps and natural track ends all
 * pass through checkAd, which either plays the ad first and replays the request from
 * adSoundFinished, or starts an AsyncTask that fetches the next track in the background and calls
 * playAudio on the main thread. onPrepared then starts playback and refreshes the notification,
 * remote control and media session. State shared across threads includes trackModel, audioStream,
 * playlistModel and the position counters, and progress and errors reach the UI as local
 * broadcasts.
 */
package hu.priviren.gaan.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.OnGetPlaybackPositionListener;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.MoodEngineBaseNew;
import hu.priviren.base.communication.MoodEnginePlaylistModel;
import hu.priviren.base.communication.MoodEngineResultModel;
import hu.priviren.base.communication.helper.PixelDpConverter;
import hu.priviren.base.communication.listener.BanCallListener;
import hu.priviren.base.communication.listener.LikeCallListener;
import hu.priviren.base.communication.listener.OpinionsCallListener;
import hu.priviren.base.communication.listener.UnbanCallListener;
import hu.priviren.base.communication.listener.UnlikeCallListener;
import hu.priviren.base.communication.model.AudioStreamModel;
import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.base.communication.model.NowPlayingPlaylistModel;
import hu.priviren.base.communication.model.OpinionModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.AudioStreamItemCall;
import hu.priviren.base.communication.withtoken.BanCall;
import hu.priviren.base.communication.withtoken.LikeCall;
import hu.priviren.base.communication.withtoken.OpinionType;
import hu.priviren.base.communication.withtoken.OpinionsCall;
import hu.priviren.base.communication.withtoken.RegisterTrackPlaylogEventCall;
import hu.priviren.base.communication.withtoken.UnbanCall;
import hu.priviren.base.communication.withtoken.UnlikeCall;
import hu.priviren.gaan.GaanApp;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.PlayerActivity;
import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.communication.GetAdvertisementCall;
import hu.priviren.gaan.communication.ReportAdvertismentCall;
import hu.priviren.gaan.communication.listener.GetAdvertisementCallListener;
import hu.priviren.gaan.communication.listener.ReportAdvertismentCallListener;
import hu.priviren.gaan.fragment.FavoriteTrackListsFragment;
import hu.priviren.gaan.fragment.NowPlayingFragment;
import hu.priviren.gaan.fragment.PlayerFragment;
import hu.priviren.gaan.model.AdModel;
import hu.priviren.gaan.remotecontrol.AudioFocusHelper;
import hu.priviren.gaan.remotecontrol.MediaButtonHelper;
import hu.priviren.gaan.remotecontrol.MusicFocusable;
import hu.priviren.gaan.remotecontrol.MusicIntentReceiver;
import hu.priviren.gaan.remotecontrol.RemoteControlClientCompat;
import hu.priviren.gaan.remotecontrol.RemoteControlHelper;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.metrics.MetricsManager;

/**
 * The service is itself the listener of the track player, so onPrepared, onCompletion, onError,
 * onBufferingUpdate and onInfo here concern mediaPlayer; adPlayer gets its own anonymous listeners
 * in initAdManager. It also receives audio focus changes and ad fetch results.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MusicPlayerService extends Service implements OnCompletionListener, OnPreparedListener, OnErrorListener, OnInfoListener, OnBufferingUpdateListener, MusicFocusable, GetAdvertisementCallListener {
    /**
     * Intent actions accepted by onStartCommand, each matched there by string equality and routed
     * to one handler. The notification buttons built by generateAction send ACTION_PREV,
     * ACTION_PLAY, ACTION_PAUSE and ACTION_NEXT back to this service.
     */
    public static final String ACTION_PLAY = "hu.priviren.gaan.player.action.PLAY";
    public static final String ACTION_PAUSE = "hu.priviren.gaan.player.action.PAUSE";
    public static final String ACTION_PREV = "hu.priviren.gaan.player.action.PREV";
    public static final String ACTION_PREV_FORCE = "hu.priviren.gaan.player.action.PREV_FORCE";
    public static final String ACTION_NEXT = "hu.priviren.gaan.player.action.NEXT";
    public static final String ACTION_TOGGLE_PLAYBACK = "hu.priviren.gaan.player.action.TOGGLE_PLAYBACK";
    public static final String ACTION_INIT = "hu.priviren.gaan.player.action.INIT";
    public static final String ACTION_JUMP = "hu.priviren.gaan.player.action.JUMP";
    public static final String ACTION_RELEASE = "hu.priviren.gaan.player.action.RELEASE";
    public static final String ACTION_REFRESH = "hu.priviren.gaan.player.action.REFRESH";
    public static final String ACTION_UPDATE_STATE = "hu.priviren.gaan.player.action.UPDATE_STATE";
    public static final String ACTION_SEEK = "hu.priviren.gaan.player.action.SEEK";
    public static final String ACTION_REPEAT = "hu.priviren.gaan.player.action.REPEAT";
    public static final String ACTION_SHUFFLE = "hu.priviren.gaan.player.action.SHUFFLE";
    public static final String ACTION_LIKE = "hu.priviren.gaan.player.action.LIKE";
    public static final String ACTION_BAN = "hu.priviren.gaan.player.action.BAN";
    public static final String ACTION_RESTORE_LATEST_STATE = "hu.priviren.gaan.player.action.RESTORE_LATEST_STATE";
    public static final String ACTION_REINIT = "hu.priviren.gaan.player.action.REINIT";
    public static final String ACTION_CHANGE_REMOTE = "hu.priviren.gaan.player.action.CHANGE_REMOTE";
    /**
     * Extra keys shared by the start intents this service reads and the local broadcasts it sends
     * to the player and now-playing fragments.
     */
    public static final String PAUSE = "pause";
    public static final String CURRENTTIME = "currentTime";
    public static final String PROGRESS = "progress";
    public static final String SECONDARYPROGRESS = "secondaryprogress";
    public static final String TITLE = "title";
    public static final String TYPE = "playtype";
    public static final String TRACKINFO = "trackinfo";
    public static final String LIST = "playlist";
    public static final String POSITION = "position";
    public static final String IMAGEURL = "imageURL";
    public static final String DURATION = "songduration";
    public static final String CURRENT = "current";
    public static final String ISINIT = "isInit";
    public static final String LIKE = "like";
    public static final String TOAST = "toast";
    public static final String REPEAT = "repeat";
    public static final String SHUFFLE = "shuffle";
    public static final String UID = "uid";
    public static final String EXTERNALUID = "externaluid";
    public static final String SEEK = "seek";
    /**
     * Values of repeatState, set by ACTION_REPEAT with REPEAT_OFF as the default. completedSong
     * reads them to choose the track after a natural end, while manual skips wrap around
     * regardless of them.
     */
    public static final int REPEAT_OFF = 0;
    public static final int REPEAT_ONE_TRACK = 1;
    public static final int REPEAT_ALL_TRACK = 2;
    /**
     * Name of the private SharedPreferences file that setIntValue, getIntValue and
     * setOfflineBooleanValue read and write.
     */
    public static final String PLAYERDATA = "playerData";
    public static final String PLAYERSHUFFLE = "playerSuffle";
    public static final String PLAYERREPEAT = "playerRepeat";
    /**
     * ERRORCODE_KEY and ERRORMSG_KEY carry these codes in ACTION_PLAYER_ERROR broadcasts from
     * SendErrorCode. PLAYER_ERROR is the one code that is only logged and tracked and never
     * broadcast.
     */
    public static final String ERRORMSG_KEY = "error_message";
    public static final String ERRORCODE_KEY = "error_code";
    public static final int SIMPLEMOOD_ERROR = 100;
    public static final int ARTISMOOD_ERROR = 101;
    public static final int GENREMOOD_ERROR = 102;
    public static final int TRACKMOOD_ERROR = 103;
    public static final int EXTERNALMOOD_ERROR = 104;
    public static final int EXTERNALMOOD_NOTFOUND = 105;
    public static final int COMPLETE_ERROR = 106;
    public static final int JUMP_ERROR = 107;
    public static final int NEXT_ERROR = 108;
    public static final int PREV_ERROR = 109;
    public static final int ONLINE_ERROR = 110;
    public static final int OFFLINE_ERROR = 111;
    public static final int PLAYER_ERROR = 112;
    public static final int URL_ERROR = 113;
    /**
     * Recorded in adOperation when checkAd starts an ad, so adSoundFinished knows which request to
     * carry out once the ad ends. COMPLETED is also the reset value used by adInit and by the ad
     * error path.
     */
    public final int AD_OPERATION_COMPLETED = 0;
    public final int AD_OPERATION_NEXT = 1;
    public final int AD_OPERATION_PREV = 2;
    public final int AD_OPERATION_JUMP = 3;
    // indicates the state our service:
    enum State {
        /**
         * Only the constructor, onPrepared, processPlayRequest and processPauseRequest assign
         * mState. Pause requests and regained focus act on its value.
         */
        Retrieving, // initial state, nothing prepared yet
        Stopped, // media player is stopped and not prepared to play
        Preparing, // media player is preparing...
        Playing, // playback active (media player ready!). (but the media player may actually be
        // paused in this state if we don't have audio focus. But we stay in this state
        // so that we know we have to resume playback once we get focus back)
        Paused
        // playback paused (media player ready!)
    }

    /**
     * Held in mAudioFocus. tryToGetAudioFocus and onGainedAudioFocus set Focused, giveUpAudioFocus
     * resets it to NoFocusNoDuck, and onLostAudioFocus picks one of the two no-focus values from
     * its canDuck flag.
     */
    enum AudioFocus {
        NoFocusNoDuck, // we don't have audio focus, and can't duck
        NoFocusCanDuck, // we don't have focus, but can play at a low volume ("ducking")
        Focused
        // we have full audio focus
    }

    /**
     * Parsed with valueOf from the TYPE extra. ONLINE plays a list passed in the start intent and
     * steps through it locally; in the tasks every other value goes through MoodEngineBaseNew.
     * OFFLINE additionally makes TrackImageDownload load artwork from a local file path.
     */
    public enum PlayTypeEnum {
        SIMPLEMOOD,
        ARTISTMOOD,
        TRACKMOOD,
        GENREMOOD,
        ONLINE,
        OFFLINE
    }

    /**
     * Decides which transport buttons the remote control offers: ONLY_NEXT leaves out previous,
     * and both other values show previous, next and play/pause.
     */
    public enum ActionType {
        ONLY_NEXT,
        PREV_AND_NEXT,
        ONLY_PREV
    }

    /**
     * Deferred work that checkAd runs straight away when no ad is due. When an ad plays instead,
     * the listener is dropped and adSoundFinished starts the matching task later.
     */
    public interface AdCallbackListener {
        void doIt();
    }

    /**
     * Result of RefreshPlaylistOnline. A fresh instance means success because isError starts
     * false; an error carries a text that the tasks put into their error broadcasts.
     */
    private static class OnlineResult {

        boolean isError;
        String errorMsg;

        public boolean isError() {
            return isError;
        }

        public void setError(boolean isError) {
            this.isError = isError;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

    }

    final static String TAG = "GaanMusicPlayer";
    private MediaSession mediaSession;
    /**
     * Static so other components can ask MusicPlayerService.isPlaying() without binding. It is set
     * true in onPrepared and false in relaxResources and processReleaseRequest, so it stays true
     * while playback is only paused by focus loss.
     */
    private static boolean isPlaying; // does that service playing anything
    /**
     * Ads finished since the last successful ad fetch. advertisementCallOnSuccess resets it, and
     * adSoundFinished fetches again once it reaches the ad's frequency.
     */
    private int adCounter;
    /**
     * playAudio always sets this true before deciding on the wifi lock, so every prepared track
     * takes the lock. processPlayRequest uses it to retake the lock after a pause.
     */
    private boolean mIsStreaming = false;
    /**
     * Set by onError and cleared by playAudio. While it is set, the remote control's position
     * callback reports -1.
     */
    private boolean isError;
    State mState;
    /**
     * True only after adPlayer has finished preparing the current ad, and checkAd starts no ad
     * without it. A new fetch, a failed fetch or an ad playback error clears it.
     */
    private boolean adPlayingIsPrepared;
    /**
     * True from the moment checkAd starts the ad until adSoundFinished runs; jump requests are
     * ignored meanwhile.
     */
    private boolean isAdPlaying;
    /**
     * Set by onPrepared and cleared once buffering reports 100 percent. This limits
     * secondary-progress broadcasts to the time the stream is still loading.
     */
    private boolean isBuffering;
    private AudioManager mAudioManager;
    /**
     * Current choice of transport buttons. setActionType applies it to an existing remote control
     * at once, and createRemote applies it to a newly created one.
     */
    private ActionType actionType;
    private ComponentName mMediaButtonReceiverComponent;
    /**
     * Volatile because background tasks call setActionType, and so read this field, off the main
     * thread.
     */
    private volatile RemoteControlClientCompat mRemoteControlClientCompat;
    private NowPlayingPlaylistModel playlist;
    /**
     * Played, current and upcoming tracks sent to the now-playing list. ONLINE builds it in
     * RefreshPlaylistOnline; the mood types take it from the init result or from
     * MoodEngineBaseNew.
     */
    private MoodEnginePlaylistModel playlistModel;
    private PlayTypeEnum playType;
    private MediaPlayer adPlayer;
    private MediaPlayer mediaPlayer;
    /**
     * Track list of an ONLINE session. listCurrentPosition indexes it, and every element is cast
     * to TrackModel when the playlist is rebuilt.
     */
    private ArrayList<? extends ModelBase> itemList;
    /**
     * Track being loaded or played. The notification, the remote metadata, the opinion calls and
     * several broadcasts all read it.
     */
    private TrackModel trackModel;
    /**
     * Stream URL and length for trackModel; playAudio does nothing while this is null.
     */
    private AudioStreamModel audioStream;
    private AudioStreamItemCall audioStreamCall;
    private MoodEngineResultModel moodInitModel;
    private String uid;
    /**
     * Permutation of itemList indexes built at ONLINE init. In shuffle mode shufflePosition walks
     * this list and listCurrentPosition takes the index stored at that slot.
     */
    private ArrayList<Integer> shuffleList;
    private boolean shuffleState;
    /**
     * One of the REPEAT_ constants. Any other value makes completedSong report that there is no
     * next track.
     */
    private int repeatState;
    private int shufflePosition = 0;
    /**
     * Length of the current track in milliseconds. onPrepared takes it from the prepared player
     * and restoreLatestProgressState takes it from audioStream.
     */
    private long songDuration;
    private GetAdvertisementCall advertisementCall;
    private AdModel adModel;
    private ReportAdvertismentCall reportAdvertismentCall;
    /**
     * Tracks loaded successfully by the tasks, raised in each onPostExecute. checkAd compares it
     * with the ad's first slot and frequency, and adInit resets it once it passes 150.
     */
    private int counter;
    /**
     * Target position saved while an ad plays, so a jump that waited for the ad still lands on the
     * right track.
     */
    private int adJump;
    private int adOperation;
    /**
     * Both handlers belong to the thread that constructs the service, which for an Android service
     * is the main thread, so the progress runnables run there.
     */
    private Handler progressBarHandler = new Handler();
    private Handler progressBarAdHandler = new Handler();
    /**
     * Index into itemList of the ONLINE track. It starts from the POSITION extra and is moved by
     * nextSong, prevSong, completedSong and jumpSong.
     */
    private int listCurrentPosition = 0;
    // do we have audio focus?
    private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck; // initially NO_FOCUS_NO_DUCK
    // the volume while another app may only duck us
    private static final float DUCK_VOLUME = 0.1f;
    /**
     * progressUpdater re-posts this every second for as long as the player reports it is playing.
     * The loop therefore ends by itself after a pause, completion or error.
     */
    private Runnable progressNotification = new Runnable() {
        @Override
        public void run() {
            progressUpdater();
        }
    };
    /**
     * Same one-second loop for the ad player, driven by progressAdUpdater.
     */
    private Runnable progressAdNotification = new Runnable() {
        @Override
        public void run() {
            progressAdUpdater();
        }
    };
    /**
     * The wifi lock is created in onCreate but taken only in playAudio and processPlayRequest. The
     * partial wake lock is taken in onCreate and again on play, and relaxResources releases both
     * locks.
     */
    private WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Stays null below API 8, where initAudioManager treats focus as always held.
     */
    private AudioFocusHelper mAudioFocusHelper = null;
    private String title;
    /**
     * Phone state receiver, registered in onCreate and unregistered in onDestroy.
     */
    private IncomingCallReceiver receiver;
    /**
     * Artwork shared by the notification and the remote control. The synchronized accessors let
     * callers on different threads replace and read it one at a time.
     */
    private Bitmap remoteBitmap;
    /**
     * Returned by onBind; its getService hands bound clients this instance.
     */
    private final IBinder mBinder = new MusicPlayerBinder();
    /**
     * Extra attempts after a failed first try in each task, so a lookup runs at most three times.
     */
    private final int RETRY_COUNT = 2;

    /**
     * A new service starts in Retrieving, so a pause request before any track is prepared leaves
     * the player alone.
     */
    public MusicPlayerService() {
        this.mState = State.Retrieving;

    }

    /**
     * Read by processJumpRequest and by bound clients; true while the ad player holds the audio.
     */
    public boolean isAdPlaying() {
        return this.isAdPlaying;
    }

    public ActionType getActionType() {
        return this.actionType;
    }

    /**
     * Empties the old playlist's lists in place before dropping the model. Any holder of the same
     * list objects therefore sees them empty afterwards.
     */
    private void releasePlaylist() {
        if (this.playlistModel != null) {
            if (this.playlistModel.getPlayedTrackList() != null) {
                this.playlistModel.getPlayedTrackList().clear();
                this.playlistModel.setPlayedTrackList(null);
            }
            if (this.playlistModel.getTrackList() != null) {
                this.playlistModel.getTrackList().clear();
                this.playlistModel.setTrackList(null);
            }
            this.playlistModel = null;
        }

    }

    /**
     * Besides storing the choice, pushes the matching transport flags to an existing remote
     * control. Background tasks call this after each mood-engine step.
     */
    private void setActionType(ActionType actionType) {
        this.actionType = actionType;
        if (mRemoteControlClientCompat != null) {
            if (this.actionType == ActionType.ONLY_NEXT) {
                this.mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
            } else {
                this.mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
            }
        }
    }

    public static boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Rewrites the size part of an image URL to a square of the given pixel size. Null or
     * non-matching URLs come back unchanged. The pattern is compiled anew on each call.
     */
    public static String getTransformedImageUrl(String inUrl, int size) {
        Matcher m;
        String url = inUrl;
        Pattern pattern = Pattern
                .compile("(http.+)-(\\d+)x(\\d+)(m\\d?)?\\.(.+)");
        if (inUrl != null) {
            m = pattern.matcher(inUrl);
            url = transformString(inUrl, m, size);
        }
        return url;
    }

    /**
     * Uses the first match only. Group 1 is everything up to the last "-WxH" (the leading group is
     * greedy), group 4 is an optional m suffix and group 5 is the extension. For a URL ending in
     * "/cover-300x300m2.jpg" and size 150, the result ends in "/cover-150x150m2.jpg"; without a
     * suffix the ending becomes "/cover-150x150.jpg".
     */
    private static String transformString(String inUrl, Matcher m, int size) {
        String inputUrl = inUrl;
        StringBuilder builder;
        if (m.find() && m.groupCount() == 5) {
            builder = new StringBuilder(m.group(1));
            builder.append("-");
            builder.append(Integer.toString(size));
            builder.append("x");
            builder.append(Integer.toString(size));
            if (m.group(4) != null) {
                builder.append(m.group(4));
            }
            builder.append(".");
            builder.append(m.group(5));
            inputUrl = builder.toString();

        }
        return inputUrl;
    }

    /**
     * Synchronized with getRemoteBitmap, so the image callback and the notification builders see
     * one consistent reference.
     */
    private synchronized void setRemoteBitmap(Bitmap bitmap) {
        this.remoteBitmap = bitmap;
    }

    public synchronized Bitmap getRemoteBitmap() {
        return remoteBitmap;
    }

    /**
     * Loads artwork for trackModel asynchronously. Online URLs are resized to
     * GaanApp.playerImageWidth, and OFFLINE paths become file URIs. Every outcome ends in
     * refreshRemoteImage, including a missing URL, a null image or a failed load, and each of
     * these falls back to the defaulttrack drawable. If decoding that fallback runs out of memory,
     * the error is swallowed and the artwork set before, possibly null, stays.
     */
    private void TrackImageDownload() {
        if (trackModel.getPictureUrl() != null) {
            String url;
            if (playType != PlayTypeEnum.OFFLINE) {
                url = getTransformedImageUrl(trackModel.getPictureUrl(), GaanApp.playerImageWidth);
            } else {
                url = "file://" + trackModel.getPictureUrl();
            }
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    setRemoteBitmap(loadedImage);
                    if (getRemoteBitmap() == null) {
                        try {
                            setRemoteBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.defaulttrack));
                        } catch (OutOfMemoryError e) {
                        }
                    }
                    refreshRemoteImage();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        setRemoteBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.defaulttrack));
                    } catch (OutOfMemoryError e) {
                    }
                    refreshRemoteImage();
                }
            });
        } else {
            try {
                setRemoteBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.defaulttrack));
            } catch (OutOfMemoryError e) {
            }
            refreshRemoteImage();
        }
    }

    /**
     * Asks only when focus is not already held and a helper exists. If the request is refused,
     * mAudioFocus keeps its old value.
     */
    private void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Mirrors tryToGetAudioFocus: only a held focus is abandoned, and the state changes only when
     * the helper confirms.
     */
    private void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    /**
     * commit writes synchronously, so the value is stored when the method returns; setIntValue
     * behaves the same way.
     */
    public static void setOfflineBooleanValue(Context context, String key, boolean value) {
        SharedPreferences mySharedPreferences;
        mySharedPreferences = context.getSharedPreferences(MusicPlayerService.PLAYERDATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PLAYERDATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Reads from the same PLAYERDATA file and returns defaultValue for a missing key.
     */
    public static int getIntValue(Context context, String key, int defaultValue) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PLAYERDATA, Activity.MODE_PRIVATE);
        return mySharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Sets up what lives for the whole service: a partial wake lock taken at once, a wifi lock
     * created but not yet held, the phone-state receiver, the audio focus and media button
     * plumbing, and the ad player with its fetch call.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MetricsManager.register(this.getApplication());
        PowerManager mgr = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "MyWakeLock");
        wakeLock.acquire();

        WifiManager wMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
        this.receiver = new IncomingCallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(this.receiver, filter);
        initAudioManager();
        initAdManager();
    }

    public AdModel getAdModel() {
        return this.adModel;
    }

    /**
     * A second player lets the ad be prepared while a track plays, so checkAd can start it without
     * waiting. On completion the ad is reported as listened and an analytics event is sent before
     * resuming. On an error the service resumes with AD_OPERATION_COMPLETED instead, so the
     * request that triggered the ad is carried out as a completion step.
     */
    private void initAdManager() {
        this.adPlayer = new MediaPlayer();
        this.adPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.adPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        this.adPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                adPlayingIsPrepared = true;
            }
        });
        this.adPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                reportAdvertismentCall = new ReportAdvertismentCall(getApplicationContext(), CommunicationBase.getInstance(getApplicationContext()), new ReportAdvertismentCallListener() {
                    @Override
                    public void reportAdvertisementCallOnSuccess() {

                    }

                    @Override
                    public void reportAdvertisementCallOnFailure(String errorMsg) {

                    }
                });
                // Reports the adModel that was just played; the report's result is ignored either
                // way.
                reportAdvertismentCall.report(adModel.getUid(), GaanApp.clientUID);
                GoogleTracker.getInsance(getApplicationContext()).sendEvent(GoogleTracker.ADVERTISMENT_CATEGORY, GoogleTracker.LISTENED_ACTION, adModel.getUid());
                adSoundFinished();
            }
        });
        this.adPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("AD ERROR", Integer.toString(what) + " : " + Integer.toString(extra));
                adPlayingIsPrepared = false;
                adOperation = AD_OPERATION_COMPLETED;
                adSoundFinished();
                // Handled: the completion listener must not report the ad as listened and finish it
                // a second time.
                return true;
            }
        });
        advertisementCall = new GetAdvertisementCall(getApplicationContext(), CommunicationBase.getInstance(getApplicationContext()), this);
    }

    /**
     * Resumes whatever the ad interrupted. It hides the ad view, then starts the task recorded in
     * adOperation; the codes differ, so at most one branch of the two if chains fires. It then
     * fetches a new ad when none is loaded or when adCounter has reached the ad's frequency. With
     * frequency 2, the first finish leaves adCounter at 1, and the second reaches 2 and triggers a
     * fetch.
     */
    private void adSoundFinished() {
        Intent intent = new Intent();
        intent.setAction(PlayerFragment.ACTION_AD_VIEW_HIDDEN);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        if (adOperation == AD_OPERATION_NEXT) {
            NextTask task = new NextTask(playType);
            task.execute();
        }
        if (adOperation == AD_OPERATION_PREV) {
            PrevTask task = new PrevTask(playType);
            task.execute();
        } else if (adOperation == AD_OPERATION_COMPLETED) {
            CompleteTask task = new CompleteTask(playType);
            task.execute();
        } else if (adOperation == AD_OPERATION_JUMP) {
            JumpAsyncTask task = new JumpAsyncTask(adJump, playType);
            task.execute();
        }
        this.isAdPlaying = false;
        adCounter++;
        if (adModel == null) {
            advertisementCall.getData(uid, playType.toString(), GaanApp.clientUID);
        } else {
            if (adCounter >= adModel.getFrequency()) {
                advertisementCall.getData(uid, playType.toString(), GaanApp.clientUID);
            }
        }
    }

    /**
     * Loads the fetched ad into adPlayer. reset returns the player to idle so it accepts a new
     * data source, and prepareAsync later sets adPlayingIsPrepared through the prepared listener.
     * A null model just leaves the player reset, and an IOException only prints a stack trace.
     */
    @Override
    public void advertisementCallOnSuccess(AdModel model) {
        if (this.adPlayer != null) {
            this.adPlayer.reset();
        }
        adCounter = 0;
        this.adModel = model;
        if (this.adModel != null) {
            String url = this.adModel.getAdUrl();
            Log.e("AD URL", url);
            try {
                this.adPlayer.setDataSource(url);
                this.adPlayingIsPrepared = false;
                this.adPlayer.prepareAsync();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void advertisementCallOnFailure(String errorMsg) {
        if (this.adPlayer != null) {
            this.adPlayer.reset();
        }
        // The reset player holds no ad, so none is started; playAudio fetches one again.
        this.adModel = null;
        this.adPlayingIsPrepared = false;
    }

    /**
     * On API 8 and above, focus goes through AudioFocusHelper with this service as the callback.
     * The media button component is stored here for registration in initRemote and removal in
     * onDestroy.
     */
    private void initAudioManager() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
        }
        mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
    }


    /**
     * Builds a notification button that sends the given action back to this service. The request
     * code is drawn from 0 to 99, and FLAG_UPDATE_CURRENT updates a matching pending intent
     * instead of creating a second one.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), MusicPlayerService.class);
        intent.setAction(intentAction);
        Random random = new Random();
        int randomInt = random.nextInt(100);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), randomInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Only the foreground case does anything, and every caller passes true. startForeground reuses
     * R.string.app_name as the notification id, so each call replaces the same single
     * notification.
     */
    private void showNotification(Notification notification, boolean foreground) {
        if (foreground) {
            startForeground(R.string.app_name, notification);
        }
    }

    /**
     * Opens PlayerActivity brought to front and single top, so an existing instance is reused
     * rather than stacked; ISNEW_PLAYER is passed as false.
     */
    private PendingIntent createNotificationPendingIntent() {
        // Create a new Intent to show the notification in the UI.
        Intent resultIntent = new Intent(getApplicationContext(), PlayerActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra(PlayerActivity.ISNEW_PLAYER, false);
        Random random = new Random();
        int randomInt = random.nextInt(100);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, randomInt, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;
    }

    /**
     * Builds the media notification from trackModel and the current artwork. The artwork is copied
     * and scaled to a 96 dp square, and missing or recycled artwork leaves the large icon empty.
     * The caller supplies the middle play or pause button to match the player state.
     */
    private Notification createNotification(NotificationCompat.Action playPauseAction) {
        Notification notification;

        NotificationBuilder builder = NotificationBuilderHelper
                .makeBuilder(getApplicationContext());


        Bitmap largeNotificationImage = null;
        if (getRemoteBitmap() != null && !getRemoteBitmap().isRecycled()) {
            Bitmap tempBitmap = getRemoteBitmap().copy(getRemoteBitmap().getConfig(), getRemoteBitmap().isMutable());
            int size = (int) PixelDpConverter.convertDpToPixel(96, this);
            largeNotificationImage = Bitmap.createScaledBitmap(tempBitmap, size, size, false);
        }


        builder
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(largeNotificationImage)
                .setContentTitle((String) getResources().getText(
                        R.string.app_name))
                .setContentText(trackModel.getArtistName() + " - " + trackModel.getName()).setContentIntent(createNotificationPendingIntent());

        builder.addAction(generateAction(android.R.drawable.ic_media_previous, getString(R.string.PLAYER_PREV_TRACK), ACTION_PREV));
        builder.addAction(playPauseAction);
        // Actions are indexed in the order they were added, so compact-view indexes 0, 1 and 2
        // mean previous, the play/pause button and next.
        builder.addAction(generateAction(android.R.drawable.ic_media_next, getString(R.string.PLAYER_NEXT_TRACK), ACTION_NEXT)).setWhen(0).setPriority(Notification.PRIORITY_HIGH)

                // Show prev, play/pause and next in the compact view
                .setMediaStyleActionsInCompactView(0, 1, 2);

        notification = builder.build();
        return notification;
    }

    /**
     * The first call creates the player and wires this service's listeners. Later calls reset the
     * existing player to idle, the state setDataSource requires before it accepts a new source.
     */
    private void createMediaPlayerIfNeeded() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.mediaPlayer.setOnInfoListener(this);
        } else {
            this.mediaPlayer.reset();
            this.mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

    }

    /**
     * Releases resources used by the service for playback. This includes the
     * "foreground service" status and notification, the wake locks and
     * possibly the MediaPlayer.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        // With true, the notification goes and the player is destroyed. With false, which pause
        // uses, the notification is rebuilt with a play button and the media session shows paused.
        // Both cases clear isPlaying and drop the wifi and wake locks, which processPlayRequest
        // takes again.
        if (releaseMediaPlayer) {
            stopForeground(true);
            // stop and release the Media Player, if it's available
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } else {
            // stopForeground(false) keeps the notification, and showNotification then re-enters
            // the foreground with the updated play button.
            stopForeground(false);
            Notification notification = createNotification(generateAction(android.R.drawable.ic_media_play, getString(R.string.PLAYER_PLAY_TRACK), ACTION_PLAY));
            showNotification(notification, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (this.mediaSession != null) {
                    PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
                    stateBuilder.setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT);
                    stateBuilder.setState(PlaybackState.STATE_PAUSED, 0, 1.0f);
                    this.mediaSession.setPlaybackState(stateBuilder.build());
                    this.mediaSession.setActive(true);
                }
            }
        }
        // Indicates the player is no longer playing
        this.isPlaying = false;
        // stop and release them
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Tears down in this order: remote control and media button registration first, then the track
     * player through relaxResources, then audio focus, the ad player and the phone receiver.
     * relaxResources has normally released the wake lock already, so the final check rarely finds
     * it held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Service is being killed, so make sure we release our resources
        if (mRemoteControlClientCompat != null) {
            RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        }
        MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
        mRemoteControlClientCompat = null;
        setRemoteBitmap(null);
        stopForeground(true);
        relaxResources(true);
        giveUpAudioFocus();
        if (this.adPlayer != null) {
            this.adPlayer.reset();
            this.adPlayer.release();
            this.adPlayer = null;
        }
        unregisterReceiver(this.receiver);

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

    }

    /**
     * Created lazily from onStartCommand on API 21 and above. The session routes hardware and
     * system transport controls into the same handlers the intents use, and it starts out stopped
     * at position 0.
     */
    private void initMediaSessions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSession(this, "PNPMediaSession");
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);
            mediaSession.setCallback(new android.media.session.MediaSession.Callback() {

                @Override
                public void onPlay() {
                    super.onPlay();
                    processPlayRequest();
                }

                @Override
                public void onPause() {
                    super.onPause();
                    processPauseRequest();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    processNextRequest(null);
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    processPrevRequest(null);
                }
            });
            PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
            stateBuilder.setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT);
            stateBuilder.setState(PlaybackState.STATE_STOPPED, 0, 1.0f);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    /**
     * Ignored while an ad plays. A missing POSITION extra means position 1.
     */
    private void processJumpRequest(Intent intent) {
        if (!isAdPlaying()) {
            int pos = intent.getIntExtra(MusicPlayerService.POSITION, 1);
            jump(pos);
        }
    }

    /**
     * Creates the media session before dispatching, so its callbacks exist from the first command.
     * The action is then routed to one handler; unknown actions and null intents are ignored.
     * START_NOT_STICKY means a killed service waits for the next explicit start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (this.mediaSession == null) {
                    initMediaSessions();
                }
            }
            String action = intent.getAction();
            if (action.equals(ACTION_TOGGLE_PLAYBACK))
                processTogglePlaybackRequest();
            else if (action.equals(ACTION_PLAY))
                processPlayRequest();
            else if (action.equals(ACTION_PAUSE))
                processPauseRequest();
            else if (action.equals(ACTION_INIT))
                processInitRequest(intent);
            else if (action.equals(ACTION_PREV))
                processPrevRequest(intent);
            else if (action.equals(ACTION_PREV_FORCE))
                processPrevForceRequest(intent);
            else if (action.equals(ACTION_NEXT))
                processNextRequest(intent);
            else if (action.equals(ACTION_JUMP))
                processJumpRequest(intent);
            else if (action.equals(ACTION_RELEASE))
                processReleaseRequest();
            else if (action.equals(ACTION_REFRESH))
                processRefreshRequest();
            else if (action.equals(ACTION_UPDATE_STATE))
                updateSharedPreferenceState();
            else if (action.equals(ACTION_SEEK))
                processSeekRequest(intent);
            else if (action.equals(ACTION_RESTORE_LATEST_STATE))
                restoreLatestProgressState();
            else if (action.equals(ACTION_REINIT)) {
                reInit(intent);
            } else if (action.equals(ACTION_CHANGE_REMOTE)) {
                // Refreshes the remote's buttons and metadata without downloading artwork again.
                createRemote(false);
            } else if (action.equals(ACTION_SHUFFLE)) {
                // Changing shuffle later only changes how positions move; the order built at init
                // is kept.
                shuffle(intent.getBooleanExtra(SHUFFLE, false));
            } else if (action.equals(ACTION_REPEAT)) {
                repeat(intent.getIntExtra(REPEAT, REPEAT_OFF));
            } else if (action.equals(ACTION_LIKE)) {
                likeTrack();
            } else if (action.equals(ACTION_BAN)) {
                // Bans the track whose uid the sender passes, which need not be the current one.
                String bannedUid = intent.getStringExtra(UID);
                banTrack(bannedUid);
            }
        }
        return START_NOT_STICKY; // Means we started the service, but don't want it to
        // restart in case it's killed.
    }

    /**
     * Sends a ban for the given track. Only if the reply names a track opinion and that uid is
     * still the current track is the model marked banned, the UI told, and playback moved on
     * through next(), which may play an ad first. A null uid sends nothing.
     */
    private void banTrack(final String uid) {
        if (uid != null) {
            BanCall banCall = BanCall.getInstance(this, CommunicationBase.getInstance(this), uid, OpinionType.TRACK_OPINION, new BanCallListener() {

                @Override
                public void banCallOnSuccess(boolean isBanned, OpinionType type) {
                    if (type == OpinionType.TRACK_OPINION) {
                        if (uid.equals(trackModel.getUid())) {
                            trackModel.setBanned(true);
                            MusicPlayerService.this.startBanIntent();
                            next();
                        }
                    }
                }

                @Override
                public void banCallOnFailure(String errorMsg) {

                }
            });
            banCall.call();
        }
    }

    /**
     * Restarts the mood session for the stored playType and uid on a new thread, replacing the
     * current track and playlist and playing from scratch; the intent is not read. Any exception
     * ends with EndProcess so the loading state clears.
     */
    private void reInit(final Intent intent) {
        Thread thisThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (playType == PlayTypeEnum.SIMPLEMOOD) {
                        moodInitModel = MoodEngineBaseNew.getInstance(getApplicationContext()).initSimpleMood(CommunicationBase.getInstance(getApplicationContext()).getToken(), uid);

                        if (moodInitModel.isSuccess()) {
                            trackModel = moodInitModel.getCurrentTrack();
                            audioStream = moodInitModel.getAudioStream();
                            playlistModel = new MoodEnginePlaylistModel();
                            playlistModel.setCurrentTrack(trackModel);
                            playlistModel.setTrackList(moodInitModel.getTrackList());
                            playlistModel.setPlayedTrackList(new ArrayList<TrackModel>());
                            adInit();
                            playAudio();
                        } else {
                            SendErrorCode(SIMPLEMOOD_ERROR, "Simple mood reinit");
                        }
                    } else if (playType == PlayTypeEnum.ARTISTMOOD) {
                        moodInitModel = MoodEngineBaseNew.getInstance(getApplicationContext()).initArtistMood(CommunicationBase.getInstance(getApplicationContext()).getToken(), uid);

                        if (moodInitModel.isSuccess()) {
                            trackModel = moodInitModel.getCurrentTrack();
                            audioStream = moodInitModel.getAudioStream();
                            playlistModel = new MoodEnginePlaylistModel();
                            playlistModel.setCurrentTrack(trackModel);
                            playlistModel.setTrackList(moodInitModel.getTrackList());
                            playlistModel.setPlayedTrackList(new ArrayList<TrackModel>());
                            adInit();
                            playAudio();
                        } else {
                            SendErrorCode(ARTISMOOD_ERROR, "Artist mood reinit");
                        }
                    } else if (playType == PlayTypeEnum.TRACKMOOD) {
                        moodInitModel = MoodEngineBaseNew.getInstance(getApplicationContext()).initTrackMood(CommunicationBase.getInstance(getApplicationContext()).getToken(), uid);

                        if (moodInitModel.isSuccess()) {
                            trackModel = moodInitModel.getCurrentTrack();
                            audioStream = moodInitModel.getAudioStream();
                            playlistModel = new MoodEnginePlaylistModel();
                            playlistModel.setCurrentTrack(trackModel);
                            playlistModel.setTrackList(moodInitModel.getTrackList());
                            playlistModel.setPlayedTrackList(new ArrayList<TrackModel>());
                            adInit();
                            playAudio();
                        } else {
                            SendErrorCode(TRACKMOOD_ERROR, "Track mood reinit");
                        }
                    } else if (playType == PlayTypeEnum.GENREMOOD) {
                        moodInitModel = MoodEngineBaseNew.getInstance(getApplicationContext()).initGenreMood(CommunicationBase.getInstance(getApplicationContext()).getToken(), uid);

                        if (moodInitModel.isSuccess()) {
                            trackModel = moodInitModel.getCurrentTrack();
                            audioStream = moodInitModel.getAudioStream();
                            playlistModel = new MoodEnginePlaylistModel();
                            playlistModel.setCurrentTrack(trackModel);
                            playlistModel.setTrackList(moodInitModel.getTrackList());
                            playlistModel.setPlayedTrackList(new ArrayList<TrackModel>());
                            adInit();
                            playAudio();
                        } else {
                            SendErrorCode(GENREMOOD_ERROR, "Genre mood reinit");
                        }
                    }
                } catch (Exception e) {
                    EndProcess();
                }
            }
        });
        BeginProcess();
        thisThread.start();
    }

    /**
     * Tells the player screen to show loading and puts the loading text on the remote control.
     * EndProcess ends this state, usually from configAndStartMediaPlayer or an error path.
     */
    private void BeginProcess() {
        Intent intent = new Intent();
        intent.setAction(PlayerFragment.ACTION_BEGIN_PROGRESS);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        setRemoteLoading();
    }

    /**
     * Ends the loading state in both the player and the now-playing fragments.
     */
    private void EndProcess() {
        Intent intent = new Intent();
        intent.setAction(PlayerFragment.ACTION_END_PROGRESS);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Intent nowPlayingIntent = new Intent(NowPlayingFragment.REFRESH_PLAYLIST_END_PROCESS);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(nowPlayingIntent);
    }

    /**
     * Applies the shuffle flag on the calling thread before the worker starts, because
     * processInitRequestCore reads shuffleState to choose the first ONLINE track. The network work
     * then runs off the main thread, and any exception, such as an unknown TYPE, ends with
     * EndProcess.
     */
    private void processInitRequest(final Intent intent) {
        shuffle(intent.getBooleanExtra(SHUFFLE, false));
        Thread thisThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    processInitRequestCore(intent);
                } catch (Exception e) {
                    EndProcess();
                }
            }
        });
        BeginProcess();
        thisThread.start();
    }

    /**
     * Logs and tracks a text such as "Error code : 100(Simple mood init)". Every code except
     * PLAYER_ERROR is also broadcast to the player screen together with its message.
     */
    private void SendErrorCode(int errorCode, String message) {
        String messageRet = "Error code : " + Integer.toString(errorCode) + "(" + message + ")";
        Log.e(MusicPlayerService.class.getName(), messageRet);
        MetricsManager.trackEvent("Android_Player_"+messageRet);
        if (errorCode != PLAYER_ERROR) {
            Intent intent = new Intent();
            intent.setAction(PlayerFragment.ACTION_PLAYER_ERROR);
            intent.putExtra(ERRORCODE_KEY, errorCode);
            intent.putExtra(ERRORMSG_KEY, message);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Called at each init. Once counter has passed 150 it restarts at 0 and the ad is dropped, so
     * playAudio fetches a fresh one. The pending ad operation and jump target are cleared as well.
     */
    private void adInit() {
        if (counter > 150) {
            counter = 0;
            adModel = null;
        }
        adJump = 0;
        adOperation = AD_OPERATION_COMPLETED;
    }

    /**
     * Reads TYPE, UID and TITLE. For each type it then fetches the first track and stream and
     * calls playAudio, or broadcasts that type's error code on failure. Mood types start with only
     * a next button since nothing has played yet; ONLINE offers previous too and builds its
     * playlist locally from the LIST extra.
     */
    private void processInitRequestCore(Intent intent) {
        Bundle bundle = intent.getExtras();
        // valueOf throws for a null or unknown TYPE, and processInitRequest catches that.
        this.playType = PlayTypeEnum.valueOf(bundle.getString(TYPE));
        this.uid = bundle.getString(UID);
        this.title = bundle.getString(TITLE);
        if (this.playType == PlayTypeEnum.SIMPLEMOOD) {
            setActionType(ActionType.ONLY_NEXT);
            this.moodInitModel = MoodEngineBaseNew.getInstance(getApplicationContext()).initSimpleMood(CommunicationBase.getInstance(getApplicationContext()).getToken(), uid);

            if (this.moodInitModel.isSuccess()) {
                this.trackModel = this.moodInitModel.getCurrentTrack();
                audioStream = this.moodInitModel.getAudioStream();
                playlistModel = new MoodEnginePlaylistModel();
                playlistModel.setCurrentTrack(this.trackModel);
                playlistModel.setTrackList(moodInitModel.getTrackList());
                playlistModel.setPlayedTrackList(new ArrayList<TrackModel>());
                adInit();
                playAudio();
            } else {
                SendErrorCode(SIMPLEMOOD_ERROR, "Simple mood init");
            }
        } else if (this.playType == PlayTypeEnum.ARTISTMOOD) {
            setActionType(ActionType.ONLY_NEXT);
            moodInitModel = MoodEngineBaseNew.getInstance(getApplicationContext()).initArtistMood(CommunicationBase.getInstance(getApplicationContext()).getToken(), uid);

            if (moodInitModel.isSuccess()) {
                this.trackModel = this.moodInitModel.getCurrentTrack();
                audioStream = moodInitModel.getAudioStream();
                playlistModel = new MoodEnginePlaylistModel();
                playlistModel.setCurrentTrack(trackModel);
                playlistModel.setTrackList(moodInitModel.getTrackList());
                playlistModel.setPlayedTrackList(new ArrayList<TrackModel>());
                adInit();
                playAudio();
            } else {
                SendErrorCode(ARTISMOOD_ERROR, "Artist mood init");
            }
        } else if (this.playType == PlayTypeEnum.TRACKMOOD) {
            setActionType(ActionType.ONLY_NEXT);
            moodInitModel = MoodEngineBaseNew.getInstance(getApplicationContext()).initTrackMood(CommunicationBase.getInstance(getApplicationContext()).getToken(), uid);

            if (moodInitModel.isSuccess()) {
                this.trackModel = this.moodInitModel.getCurrentTrack();
                audioStream = moodInitModel.getAudioStream();
                playlistModel = new MoodEnginePlaylistModel();
                playlistModel.setCurrentTrack(trackModel);
                playlistModel.setTrackList(moodInitModel.getTrackList());
                playlistModel.setPlayedTrackList(new ArrayList<TrackModel>());
                adInit();
                playAudio();
            } else {
                SendErrorCode(TRACKMOOD_ERROR, "Track mood init");
            }
        } else if (this.playType == PlayTypeEnum.ONLINE) {
            setActionType(ActionType.PREV_AND_NEXT);
            // The old list and shuffle order are cleared in place before the new ones are taken
            // from the intent.
            releaseList();
            itemList = intent.getParcelableArrayListExtra(LIST);
            listCurrentPosition = intent.getIntExtra(POSITION, 0);
            releaseShuffleList();
            if (itemList != null) {
                // Starts from the identity order 0 to n-1 before shuffling; for 4 items, [0,1,2,3]
                // might become [3,0,2,1].
                shuffleList = new ArrayList<Integer>(itemList.size());
                for (int i = 0; i < itemList.size(); i++) {
                    shuffleList.add(i);
                }
                randomShuffle();
            }
            // With shuffle on, the POSITION extra is overridden: the first track is
            // shuffleList[0], which is 3 in the example above, instead of the requested index.
            if (shuffleState) {
                shufflePosition = 0;
                listCurrentPosition = shuffleList.get(shufflePosition);
            }
            OnlineResult result = this.RefreshPlaylistOnline();
            if (!result.isError()) {
                adInit();
                playAudio();
            } else {
                SendErrorCode(ONLINE_ERROR, "Online init");
            }
        } else if (this.playType == PlayTypeEnum.GENREMOOD) {
            setActionType(ActionType.ONLY_NEXT);
            moodInitModel = MoodEngineBaseNew.getInstance(getApplicationContext()).initGenreMood(CommunicationBase.getInstance(getApplicationContext()).getToken(), uid);

            if (moodInitModel.isSuccess()) {
                this.trackModel = moodInitModel.getCurrentTrack();
                audioStream = moodInitModel.getAudioStream();
                playlistModel = new MoodEnginePlaylistModel();
                playlistModel.setCurrentTrack(trackModel);
                playlistModel.setTrackList(moodInitModel.getTrackList());
                playlistModel.setPlayedTrackList(new ArrayList<TrackModel>());
                adInit();
                playAudio();
            } else {
                SendErrorCode(GENREMOOD_ERROR, "Genre mood init");
            }
        }
    }

    private void repeat(int repeat) {
        this.repeatState = repeat;
    }

    private void shuffle(boolean shuffle) {
        this.shuffleState = shuffle;
    }

    /**
     * Splits itemList around listCurrentPosition into played, current and upcoming tracks, and
     * fetches the current track's stream with a call that returns its result directly, so callers
     * run it on worker threads. With 5 items and position 2, items 0 and 1 become played, item 2
     * current, and items 3 and 4 upcoming. An empty or null list, or a stream error, returns an
     * error result.
     */
    private OnlineResult RefreshPlaylistOnline() {
        OnlineResult result;
        Context context = getApplicationContext();
        // The old playlist is dropped first, so after an error playlistModel is either null or
        // holds only the played list and the current track.
        releasePlaylist();
        if (itemList != null && itemList.size() > 0) {
            this.playlistModel = new MoodEnginePlaylistModel();
            ArrayList<TrackModel> beforeList = new ArrayList<TrackModel>();
            ArrayList<TrackModel> nextList = new ArrayList<TrackModel>();
            ModelBase item;
            for (int i = 0; i < listCurrentPosition; i++) {
                item = itemList.get(i);
                beforeList.add((TrackModel) item);
            }
            this.playlistModel.setPlayedTrackList(beforeList);
            item = itemList.get(listCurrentPosition);
            trackModel = (TrackModel) item;
            this.playlistModel.setCurrentTrack(trackModel);
            this.audioStreamCall = new AudioStreamItemCall(context, CommunicationBase.getInstance(getApplicationContext()),
                    trackModel.getUid());
            audioStream = null;
            audioStream = audioStreamCall.call();
            // Each stream error is broadcast as URL_ERROR, so a task that retries can send up to
            // three of them.
            if(audioStream.getError()==null) {
                for (int i = listCurrentPosition + 1; i < itemList.size(); i++) {
                    item = itemList.get(i);
                    nextList.add((TrackModel) item);
                }
                this.playlistModel.setTrackList(nextList);
                processRefreshRequest();
                result = new OnlineResult();
            } else {
                SendErrorCode(URL_ERROR, audioStream.getError());
                result = new OnlineResult();
                result.setError(true);
                result.setErrorMsg("Online playlist url error " + audioStream.getError());
            }

        } else {
            // An empty stream model replaces the old one, so no URL from the previous track is
            // left behind.
            audioStream = new AudioStreamModel();
            result = new OnlineResult();
            result.setError(true);
            result.setErrorMsg("Online playlist itemList error");
        }
        return result;
    }

    /**
     * Clears the list in place rather than only dropping the reference.
     */
    private void releaseShuffleList() {
        if (shuffleList != null) {
            shuffleList.clear();
            shuffleList = null;
        }
    }

    /**
     * Clears in place, which also empties the list object that came from the start intent.
     */
    private void releaseList() {
        if (itemList != null) {
            itemList.clear();
            itemList = null;
        }
    }

    /**
     * In-place Fisher-Yates shuffle: each step swaps the last unshuffled slot n with a random slot
     * from 0 to n. With 3 items, the first step swaps slot 2 with one of slots 0 to 2, and the
     * second swaps slot 1 with slot 0 or 1. A list of one item or none is left as it is, and the
     * walk restarts at shufflePosition 0.
     */
    private void randomShuffle() {
        int n = shuffleList.size();
        Integer tmp;
        Random random = new Random();
        while (n > 1) {
            n--;
            int k = random.nextInt(Integer.MAX_VALUE - 1) % (n + 1);
            tmp = shuffleList.get(k);
            shuffleList.set(k, shuffleList.get(n));
            shuffleList.set(n, tmp);
        }
        shufflePosition = 0;

    }

    /**
     * Registers a remote control whose buttons reach MusicIntentReceiver through a media button
     * broadcast, marks it playing, and hooks up position reporting and seeking. The listener setup
     * is quietly skipped on platforms that lack those classes.
     */
    private void initRemote() {
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
        i.setComponent(mMediaButtonReceiverComponent);
        mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(getApplicationContext(),
                0, i, 0));
        MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent
        );
        RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        try {
            mRemoteControlClientCompat.setPlaybackPositionListener(new OnGetPlaybackPositionListener() {

                @Override
                public long onGetPlaybackPosition() {
                    // Reports -1 while no player exists or after an error.
                    return mediaPlayer == null || isError ? -1 : mediaPlayer.getCurrentPosition();
                }
            });
            mRemoteControlClientCompat.setPlaybackPositionUpdateListener(new RemoteControlClient.OnPlaybackPositionUpdateListener() {

                @Override
                public void onPlaybackPositionUpdate(long newPositionMs) {
                    if (mediaPlayer != null) {
                        try {
                            // Seek requests from the remote are dropped while the player is in a
                            // state that rejects seeking.
                            mediaPlayer.seekTo((int) newPositionMs);
                        } catch (IllegalStateException e) {

                        }
                    }
                }
            });
        } catch (NoClassDefFoundError e) {

        }
    }

    /**
     * Creates the remote on first use, then refreshes its buttons from actionType, its metadata
     * and its playing position. It also requests audio focus and optionally starts an artwork
     * download. Any exception ends the method early, which also skips the focus request and the
     * artwork.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void createRemote(boolean withImageDownload) {
        try {
            if (mRemoteControlClientCompat == null) {
                initRemote();
            }

            if (mRemoteControlClientCompat != null) {
                // The skipping state covers the metadata update; the state switches to playing,
                // with the current position, once the metadata is applied.
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS);
                if (actionType == ActionType.ONLY_NEXT) {
                    this.mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
                } else {
                    this.mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
                }
                RemoteControlClientCompat.MetadataEditorCompat metadataEditorCompat = mRemoteControlClientCompat.editMetadata(true);
                metadataEditorCompat.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, trackModel.getArtistName()).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackModel.getName());
                if (mediaPlayer != null) {
                    metadataEditorCompat.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mediaPlayer.getDuration());
                }
                metadataEditorCompat.apply();
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, mediaPlayer.getCurrentPosition(), 1);
            }
            tryToGetAudioFocus();
            if (withImageDownload) {
                TrackImageDownload();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs after the artwork changes. It notifies the player screen, puts the image on the remote
     * control, and redraws the notification with a pause or play button matching the player.
     * Nothing happens while no player exists.
     */
    private void refreshRemoteImage() {
        if (mediaPlayer != null) {
            Intent intent = new Intent(PlayerFragment.ACTION_TRACK_IMAGE_DOWNLOADED);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            if (mRemoteControlClientCompat != null) {
                RemoteControlClientCompat.MetadataEditorCompat metadataEditorCompat = mRemoteControlClientCompat.editMetadata(true);
                metadataEditorCompat.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, trackModel.getArtistName()).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackModel.getName())
                        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, getRemoteBitmap());
                try {
                    metadataEditorCompat.apply();
                } catch (Exception e) {
                }
            }
            if (mediaPlayer.isPlaying()) {
                Notification notification = createNotification(generateAction(android.R.drawable.ic_media_pause, getString(R.string.PLAYER_PAUSE_TRACK), ACTION_PAUSE));
                showNotification(notification, true);
            } else {
                Notification notification = createNotification(generateAction(android.R.drawable.ic_media_play, getString(R.string.PLAYER_PLAY_TRACK), ACTION_PLAY));
                showNotification(notification, true);
            }
        }
    }

    /**
     * Shows the loading text in the artist slot and removes the artwork while the next track is
     * fetched.
     */
    private void setRemoteLoading() {
        if (mRemoteControlClientCompat != null) {
            RemoteControlClientCompat.MetadataEditorCompat metadataEditorCompat = mRemoteControlClientCompat.editMetadata(true);
            metadataEditorCompat.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, getApplicationContext().getResources().getString(R.string.LOADING)).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, null);
            try {
                metadataEditorCompat.apply();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Returns the drawable's own bitmap rather than a copy, and null for null or non-bitmap
     * drawables.
     */
    public static Bitmap drawableToBitmap(Drawable bmd) {
        Bitmap bitmap;
        if (bmd == null || !(bmd instanceof BitmapDrawable)) {
            return null;
        }
        bitmap = ((BitmapDrawable) bmd).getBitmap();
        return bitmap;
    }

    /**
     * Bytes free on the data partition, or -1 on failure. The block count is widened to long
     * before multiplying, so 3,000,000 blocks of 4096 bytes give 12,288,000,000 instead of
     * overflowing an int.
     */
    public static long getInternalAvailableSpace() {
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    /**
     * Loads audioStream's URL into a fresh or reset player and starts asynchronous preparation,
     * which continues in onPrepared or onError. It also holds the wifi lock for streaming and
     * fetches an ad if none is loaded. Failures are reported as PLAYER_ERROR, so they reach only
     * the log and metrics.
     */
    private void playAudio() {
        if (audioStream != null) {
            createMediaPlayerIfNeeded();
            try {
                String url = audioStream.getStreamUrl();
                mediaPlayer.setDataSource(url);
                this.mIsStreaming = true;
                this.isError = false;
                this.mediaPlayer.prepareAsync(); // prepare async to not block main thread
                if (this.mIsStreaming) {
                    if (!wifiLock.isHeld())
                        wifiLock.acquire();
                } else if (wifiLock.isHeld())
                    wifiLock.release();
                // An ad is requested with each new track until one has been loaded.
                if (adModel == null) {
                    advertisementCall.getData(uid, playType.toString(), GaanApp.clientUID);
                }
            } catch (IllegalArgumentException e) {
                SendErrorCode(PLAYER_ERROR, "IllegalArgumentException :" + e.getMessage());
                e.printStackTrace();
            } catch (SecurityException e) {
                SendErrorCode(PLAYER_ERROR, "SecurityException :" + e.getMessage());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                SendErrorCode(PLAYER_ERROR, "IllegalStateException :" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                SendErrorCode(PLAYER_ERROR, "IOException :" + e.getMessage());
                e.printStackTrace();
            } catch(Exception e) {
                SendErrorCode(PLAYER_ERROR, "Exception :" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes the prepared player. It retakes the locks relaxResources dropped on pause, restarts
     * the progress loop, tells the UI, requests focus, and sets the remote, notification and media
     * session to playing. Nothing happens before the first track has a player.
     */
    private void processPlayRequest() {
        if (mediaPlayer != null) {
            if (mIsStreaming && wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            this.mState = State.Playing;
            mediaPlayer.start();
            progressUpdater();
            Intent intent = new Intent();
            intent.setAction(PlayerFragment.ACTION_TOOGLE_PLAYER);
            intent.putExtra(PAUSE, false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            tryToGetAudioFocus();
            if (mRemoteControlClientCompat != null) {
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, mediaPlayer.getCurrentPosition(), 1);
            }
            Notification notification = createNotification(generateAction(android.R.drawable.ic_media_pause, getString(R.string.PLAYER_PAUSE_TRACK), ACTION_PAUSE));
            showNotification(notification, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mediaSession != null) {
                    PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
                    stateBuilder.setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT);
                    stateBuilder.setState(PlaybackState.STATE_PLAYING, 0, 1.0f);
                    mediaSession.setPlaybackState(stateBuilder.build());
                    mediaSession.setActive(true);
                }
            }

        }
    }

    /**
     * Decides by the player's own isPlaying, so a player paused by focus loss is resumed here.
     */
    private void processTogglePlaybackRequest() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                processPauseRequest();
            } else {
                processPlayRequest();
            }
        }
    }

    /**
     * Pauses only when mState is Playing, then drops the locks and keeps a paused notification.
     * The paused broadcast and remote state are sent even when nothing was playing, so the UI ends
     * up paused either way.
     */
    private void processPauseRequest() {
        if (mediaPlayer != null) {
            if (mState == State.Playing) {
                // Pause media player and cancel the 'foreground service' state.
                mediaPlayer.pause();
                mState = State.Paused;
                relaxResources(false);
            }
            Intent intent = new Intent();
            intent.setAction(PlayerFragment.ACTION_TOOGLE_PLAYER);
            intent.putExtra(PAUSE, true);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            if (mRemoteControlClientCompat != null) {
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED, mediaPlayer.getCurrentPosition(), 1);
            }
        }
    }

    /**
     * Both ignore the intent; the force variant skips prev's check that restarts the current
     * track.
     */
    private void processPrevRequest(Intent intent) {
        prev(false);
    }

    private void processPrevForceRequest(Intent intent) {
        prev(true);
    }

    private void processNextRequest(Intent intent) {
        next();
    }


    /**
     * The SEEK extra is a position in milliseconds, and 0 when missing.
     */
    private void processSeekRequest(Intent intent) {
        int seek = intent.getIntExtra(SEEK, 0);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(seek);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Moves one step forward for ONLINE skips and wraps at the end regardless of repeat mode: with
     * 3 items, index 2 goes to 0. In shuffle mode the step is taken in shuffleList and the index
     * stored there is used.
     */
    private void nextSong() {
        if (shuffleState) {
            shufflePosition++;
            if (shufflePosition > itemList.size() - 1) {
                shufflePosition = 0;
            }
            listCurrentPosition = shuffleList.get(shufflePosition);


        } else {
            listCurrentPosition++;
            if (listCurrentPosition > itemList.size() - 1) {
                listCurrentPosition = 0;
            }

        }
    }

    /**
     * Mirror of nextSong: index 0 wraps to the last item.
     */
    private void prevSong() {
        if (shuffleState) {
            shufflePosition--;
            if (shufflePosition < 0) {
                shufflePosition = itemList.size() - 1;
            }
            listCurrentPosition = shuffleList.get(shufflePosition);


        } else {
            listCurrentPosition--;
            if (listCurrentPosition < 0) {
                listCurrentPosition = itemList.size() - 1;
            }
        }
    }

    /**
     * Decides whether an ad plays before the requested step. An ad needs adModel and a prepared
     * adPlayer. The first ad comes when counter + 1 equals the first-sound slot; later ones come
     * when counter is past that slot and divisible by the frequency, and frequency 0 means no
     * later ads. With first sound 3 and frequency 4: counter 2 plays an ad, counters 3, 5, 6 and 7
     * do not, and 4 and 8 do. When an ad starts, the listener is not run.
     */
    private void checkAd(int operation, int position, AdCallbackListener listener) {
        if (adModel != null && this.adPlayingIsPrepared) {
            if ((counter + 1) == adModel.getFirstSound()) {
                // After a completion the track has already ended, so
                // only skips, prev and jumps stop the track player first.
                if (operation != AD_OPERATION_COMPLETED) {
                    this.mediaPlayer.stop();
                }
                // Stored here and replayed by adSoundFinished when the ad ends or fails.
                adOperation = operation;
                adJump = position;
                this.adPlayer.start();
                this.isAdPlaying = true;
                Intent intent = new Intent();
                intent.setAction(PlayerFragment.ACTION_AD_VIEW_SHOW);
                intent.putExtra(PlayerFragment.ADMODEL, adModel);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                progressAdUpdater();
            } else if (counter > adModel.getFirstSound()) {
                if (adModel.getFrequency() == 0) {
                    if (listener != null) {
                        listener.doIt();
                    }
                } else {
                    if ((counter % adModel.getFrequency()) == 0) {
                        if (operation != AD_OPERATION_COMPLETED) {
                            this.mediaPlayer.stop();
                        }
                        adOperation = operation;
                        adJump = position;
                        this.adPlayer.start();
                        this.isAdPlaying = true;
                        Intent intent = new Intent();
                        intent.setAction(PlayerFragment.ACTION_AD_VIEW_SHOW);
                        intent.putExtra(PlayerFragment.ADMODEL, adModel);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        progressAdUpdater();
                    } else {
                        if (listener != null) {
                            listener.doIt();
                        }
                    }
                }
            } else if (listener != null) {
                listener.doIt();
            }
        } else if (listener != null) {
            listener.doIt();
        }
    }

    /**
     * Skips forward, possibly after an ad; the task then loads and plays the next track.
     */
    private void next() {
        checkAd(AD_OPERATION_NEXT, 0, new AdCallbackListener() {

            @Override
            public void doIt() {
                NextTask task = new NextTask(playType);
                task.execute();

            }
        });
    }

    /**
     * A plain previous pressed more than 3000 ms into the track rewinds to 100 ms instead of
     * changing track. A forced previous, or an early press, moves back a track, possibly after an
     * ad.
     */
    private void prev(boolean force) {
        if (!force) {
            if (this.mediaPlayer != null && this.mediaPlayer.getCurrentPosition() > 3000) {
                this.mediaPlayer.seekTo(100);
            } else {
                checkAd(AD_OPERATION_PREV, 0, new AdCallbackListener() {

                    @Override
                    public void doIt() {
                        PrevTask task = new PrevTask(playType);
                        task.execute();
                    }
                });
            }
        } else {
            checkAd(AD_OPERATION_PREV, 0, new AdCallbackListener() {

                @Override
                public void doIt() {
                    PrevTask task = new PrevTask(playType);
                    task.execute();
                }
            });
        }

    }

    /**
     * Resends the current track, title, type and position to the player screen with ISINIT false,
     * as opposed to onPrepared's true. Both divisions are whole-number divisions, so 65,400 ms
     * played of 200,000 ms gives 65 seconds and progress 0.325. progress uses the old
     * songDuration, which is refreshed from audioStream only afterwards.
     */
    private void restoreLatestProgressState() {
        if (this.mediaPlayer != null) {
            float currentTime = this.mediaPlayer.getCurrentPosition() / 1000;
            float progress = currentTime / (this.songDuration / 1000);
            Intent intent = new Intent();
            intent.setAction(PlayerFragment.ACTION_INIT_PLAYER);
            intent.putExtra(ISINIT, false);
            intent.putExtra(TRACKINFO, this.trackModel);
            intent.putExtra(TITLE, this.title);
            if (audioStream != null) {
                if (this.mediaPlayer != null) {
                    this.songDuration = audioStream.getLengthInMilliSec();
                    intent.putExtra(DURATION, this.songDuration);
                    if(playType != null) {
                        intent.putExtra(TYPE, playType.toString());
                    }
                    intent.putExtra(CURRENTTIME, currentTime);
                    intent.putExtra(PROGRESS, progress);
                    intent.putExtra(PAUSE, this.mediaPlayer.isPlaying());
                }
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Sends the current second and the fraction played, then re-posts itself a second later while
     * the player is still playing. Milliseconds are cut to whole seconds first, so 65,400 of
     * 200,000 ms gives 65 and 0.325.
     */
    public void progressUpdater() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            float currentTime = this.mediaPlayer.getCurrentPosition() / 1000;
            float progress = currentTime / ((float) this.songDuration / 1000);
            Intent intent = new Intent();
            intent.setAction(PlayerFragment.ACTION_UPDATE_PROGRESS_PLAYER);
            intent.putExtra(CURRENTTIME, currentTime);
            intent.putExtra(PROGRESS, progress);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            if (this.progressBarHandler != null) {
                this.progressBarHandler.postDelayed(this.progressNotification, 1000);
            }
        }
    }

    /**
     * Same loop for the ad: the current whole second and the total length in seconds, so 12,700 of
     * 30,000 ms gives 12 and 30.0.
     */
    public void progressAdUpdater() {
        if (this.adPlayer != null && this.adPlayer.isPlaying()) {
            float currentTime = this.adPlayer.getCurrentPosition() / 1000;
            float duration = (float) this.adPlayer.getDuration() / 1000;
            Intent intent = new Intent();
            intent.setAction(PlayerFragment.ACTION_AD_VIEW_PROGRESS);
            intent.putExtra(CURRENTTIME, currentTime);
            intent.putExtra(DURATION, duration);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            if (this.progressBarAdHandler != null) {
                this.progressBarAdHandler.postDelayed(this.progressAdNotification, 1000);
            }
        }
    }

    /**
     * stopSelf lets the system destroy the service, and onDestroy then frees the players, locks,
     * focus and receivers.
     */
    private void processReleaseRequest() {
        // Service is being killed, so make sure we release our resources
        this.isPlaying = false;
        stopSelf();
    }

    /**
     * Sends the playlist and current track to the now-playing list. Worker threads call this too,
     * and local broadcasts are delivered on the main thread. PAUSE is true when no player exists
     * yet.
     */
    private void processRefreshRequest() {
        Intent intent = new Intent();
        intent.setAction(NowPlayingFragment.REFRESH_PLAYLIST_ACTION);
        intent.putExtra(LIST, playlistModel);
        intent.putExtra(CURRENT, trackModel);
        if (mediaPlayer != null) {
            intent.putExtra(PAUSE, !mediaPlayer.isPlaying());
        } else {
            intent.putExtra(PAUSE, true);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void updateSharedPreferenceState() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Handles errors of the track player only. The extra code picks the logged reason, and unknown
     * codes log nothing. The service is then stopped, the loading state ended, the remote marked
     * as failed, focus given up, and the UI told the new play state. Since PLAYER_ERROR is never
     * broadcast, the UI learns of the failure only through these other messages.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.isError = true;
        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            SendErrorCode(PLAYER_ERROR, "MEDIA_ERROR_IO");
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            SendErrorCode(PLAYER_ERROR, "MEDIA_ERROR_MALFORMED");
        } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            SendErrorCode(PLAYER_ERROR, "MEDIA_ERROR_UNSUPPORTED");
        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            SendErrorCode(PLAYER_ERROR, "MEDIA_ERROR_TIMED_OUT");
        } else if (extra == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            SendErrorCode(PLAYER_ERROR, "MEDIA_ERROR_UNKNOWN");
        } else if (extra == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            SendErrorCode(PLAYER_ERROR, "MEDIA_ERROR_SERVER_DIED");
        } else if (extra == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            SendErrorCode(PLAYER_ERROR, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
        }
        this.processReleaseRequest();
        EndProcess();
        if (mRemoteControlClientCompat != null) {
            if (mediaPlayer != null) {
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_ERROR, mediaPlayer.getCurrentPosition(), 1);
            } else {
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_ERROR);
            }
        }
        giveUpAudioFocus();
        Intent intent = new Intent();
        intent.setAction(PlayerFragment.ACTION_TOOGLE_PLAYER);
        if (mediaPlayer != null) {
            intent.putExtra(PAUSE, !mediaPlayer.isPlaying());
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // Handled: onCompletion must not go on to the next track of the stopped service.
        return true;
    }

    /**
     * Continues playAudio once the stream is ready, but only after an init has set playType. The
     * duration comes from the player, and the player screen gets the track with ISINIT true. The
     * remote is refreshed and artwork requested, playback starts, and ONLINE tracks then fetch
     * their liked state.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playType != null) {
            this.mState = State.Playing;
            this.isPlaying = true;
            this.isBuffering = true;
            Intent intent = new Intent();
            intent.setAction(PlayerFragment.ACTION_INIT_PLAYER);
            intent.putExtra(ISINIT, true);
            intent.putExtra(TRACKINFO, this.trackModel);
            intent.putExtra(TITLE, this.title);
            if (audioStream != null && mediaPlayer != null) {
                this.songDuration = this.mediaPlayer.getDuration();
            }
            intent.putExtra(DURATION, this.songDuration);
            intent.putExtra(TYPE, playType.toString());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            createRemote(true);
            configAndStartMediaPlayer();
            Notification notification = createNotification(generateAction(android.R.drawable.ic_media_pause, getString(R.string.PLAYER_PAUSE_TRACK), ACTION_PAUSE));
            showNotification(notification, true);
            if (playType == PlayTypeEnum.ONLINE) {
                getTrackOpinion();
            }
        }
    }

    /**
     * percent is how much of the stream is buffered. Broadcasts stop after the 100 percent update
     * until onPrepared enables them again for the next track.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (this.isBuffering) {
            Intent intent = new Intent();
            intent.setAction(PlayerFragment.ACTION_UPDATE_SECONDARYPROGRESS_PLAYER);
            intent.putExtra(SECONDARYPROGRESS, percent);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }
        if (percent == 100) {
            this.isBuffering = false;
        }
    }

    /**
     * Advances the ONLINE position after a track ends and says whether to play on. With repeat
     * off, playback stops at the end: with 3 items at index 2, the index stays 2 and false is
     * returned. Repeat one keeps the index so the same track reloads, and repeat all wraps index 2
     * to 0. Shuffle applies the same rules to shufflePosition.
     */
    private boolean completedSong() {
        boolean hasNext = false;
        if (repeatState == REPEAT_OFF) {
            if (!shuffleState) {
                listCurrentPosition++;
                if (listCurrentPosition > itemList.size() - 1) {
                    listCurrentPosition = itemList.size() - 1;

                } else {
                    hasNext = true;
                }
            } else {
                shufflePosition++;
                if (shufflePosition > itemList.size() - 1) {
                    shufflePosition = itemList.size() - 1;
                } else {
                    listCurrentPosition = shuffleList.get(shufflePosition);
                    hasNext = true;
                }
            }

        } else if (repeatState == REPEAT_ONE_TRACK) {
            hasNext = true;
        } else if (repeatState == REPEAT_ALL_TRACK) {
            if (!shuffleState) {
                listCurrentPosition++;
                if (listCurrentPosition > itemList.size() - 1) {
                    listCurrentPosition = 0;
                }
                hasNext = true;
            } else {
                shufflePosition++;
                if (shufflePosition > itemList.size() - 1) {
                    shufflePosition = 0;
                }
                listCurrentPosition = shuffleList.get(shufflePosition);
                hasNext = true;
            }
        }
        return hasNext;
    }

    /**
     * Marks the UI paused and the remote stopped, and drops the foreground state together with its
     * notification; the player itself is left as it is. CompleteTask calls this from a worker
     * thread.
     */
    private void stop() {
        Intent intent = new Intent();
        intent.setAction(PlayerFragment.ACTION_TOOGLE_PLAYER);
        intent.putExtra(PAUSE, true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if (mRemoteControlClientCompat != null) {
            if (mediaPlayer != null) {
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED, mediaPlayer.getCurrentPosition(), 1);
            } else {
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }
        }
        stopForeground(true);
    }

    /**
     * Pushes a last progress update for the finished track, then lets checkAd either play a due ad
     * or start CompleteTask, which chooses what follows.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        float currentTime = (this.songDuration / 1000);
        float progress = (this.songDuration / 1000);
        Intent intent = new Intent();
        intent.setAction(PlayerFragment.ACTION_UPDATE_PROGRESS_PLAYER);
        intent.putExtra(CURRENTTIME, currentTime);
        intent.putExtra(PROGRESS, progress);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        checkAd(AD_OPERATION_COMPLETED, 0, new AdCallbackListener() {

            @Override
            public void doIt() {
                CompleteTask task = new CompleteTask(playType);
                task.execute();
            }
        });

    }

    /**
     * Starts the player when it is not already playing, updates the remote and UI, and restarts
     * the progress loop. EndProcess is sent even when the player was already running, which closes
     * the loading state begun by BeginProcess.
     */
    private void configAndStartMediaPlayer() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (mRemoteControlClientCompat != null) {
                    if (mediaPlayer != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING,
                                mediaPlayer.getCurrentPosition(), 1);
                    } else {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    }
                }
                this.progressUpdater();
                Intent intent = new Intent();
                intent.setAction(PlayerFragment.ACTION_TOOGLE_PLAYER);
                intent.putExtra(PAUSE, !mediaPlayer.isPlaying());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
        EndProcess();
    }

    /**
     * Restores full volume and restarts playback if it is wanted, meaning mState is Playing. After
     * a user pause mState is Paused, so regaining focus does not resume.
     */
    @Override
    public void onGainedAudioFocus() {
        this.mAudioFocus = AudioFocus.Focused;

        // restart media player with new focus settings
        if (this.mState == State.Playing) {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            configAndStartMediaPlayer();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        this.mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // re-apply playback with the new focus settings: quieter while ducking, paused without
        // focus, while mState stays Playing, so that onGainedAudioFocus plays on
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (canDuck) {
                mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
                // The player is still playing here, so this call only sends EndProcess.
                configAndStartMediaPlayer();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Returning false tells MediaPlayer the info event was not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Background step back: onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker. ONLINE moves the position once with prevSong and retries only
     * the stream fetch. Mood types ask MoodEngineBaseNew for the previous track, and show only
     * next when the history is empty.
     */
    private class PrevTask extends AsyncTask<Void, Void, Boolean> {
        private int retryCount;
        private PlayTypeEnum type;
        private String errorMsg;
        private int httpStatusCode;

        public PrevTask(PlayTypeEnum type) {
            this.type = type;
            this.retryCount = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BeginProcess();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result;

            if (type == PlayTypeEnum.ONLINE) {
                prevSong();
                OnlineResult onlineResult = RefreshPlaylistOnline();
                // Up to RETRY_COUNT extra attempts, all at the same position.
                while (onlineResult.isError() && retryCount < RETRY_COUNT) {
                    onlineResult = RefreshPlaylistOnline();
                    retryCount++;
                }
                errorMsg = onlineResult.getErrorMsg();
                if (onlineResult.isError()) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                MoodEngineResultModel engineResult = MoodEngineBaseNew.getInstance(getApplicationContext()).getEngineBack();
                while (!engineResult.isSuccess() && retryCount < RETRY_COUNT) {
                    engineResult = MoodEngineBaseNew.getInstance(getApplicationContext()).getEngineBack();
                    retryCount++;
                }
                if (engineResult.isSuccess()) {
                    int count = MoodEngineBaseNew.getInstance(getApplicationContext()).getHistoryCount();
                    if (count == 0) {
                        setActionType(ActionType.ONLY_NEXT);
                    } else {
                        setActionType(ActionType.PREV_AND_NEXT);
                    }
                    trackModel = engineResult.getCurrentTrack();
                    audioStream = engineResult.getAudioStream();
                    playlistModel = MoodEngineBaseNew.getInstance(getApplicationContext()).getPlaylist();
                    processRefreshRequest();
                    result = true;
                } else {
                    httpStatusCode = engineResult.getHttpStatusCode();
                    errorMsg = engineResult.getErrorMsg();
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, counts the track for ad timing, marks the remote as skipping, starts
            // playback, and for ONLINE logs a skip event. On failure, broadcasts PREV_ERROR with
            // the reason.
            super.onPostExecute(result);
            if (result) {
                counter++;
                if (mRemoteControlClientCompat != null && mediaPlayer != null) {
                    if (mediaPlayer != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS, mediaPlayer.getCurrentPosition(), 1);
                    } else {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS);
                    }
                }
                playAudio();
                if (type == PlayTypeEnum.ONLINE) {
                    RegisterTrackPlaylogEventCall call = new RegisterTrackPlaylogEventCall(getApplicationContext(), CommunicationBase.getInstance(MusicPlayerService.this), trackModel.getUid(), RegisterTrackPlaylogEventCall.SKIP);
                    call.call();
                }
            } else {
                if (type == PlayTypeEnum.ONLINE) {
                    SendErrorCode(PREV_ERROR, "Previous track online :" + errorMsg);
                } else {
                    SendErrorCode(PREV_ERROR, "Previous track mood :" + Integer.toString(httpStatusCode) + "-" + errorMsg);
                }
            }
        }

    }

    /**
     * Same shape as PrevTask but moving forward: ONLINE uses nextSong, and mood types ask the
     * engine for a skip, after which previous is always offered.
     */
    private class NextTask extends AsyncTask<Void, Void, Boolean> {
        private PlayTypeEnum type;
        private int retryCount;
        private String errorMsg;
        private int httpStatusCode;

        public NextTask(PlayTypeEnum type) {
            this.type = type;
            this.retryCount = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BeginProcess();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result;
            if (type == PlayTypeEnum.ONLINE) {
                nextSong();
                OnlineResult onlineResult = RefreshPlaylistOnline();
                while (onlineResult.isError() && retryCount < RETRY_COUNT) {
                    onlineResult = RefreshPlaylistOnline();
                    retryCount++;
                }
                errorMsg = onlineResult.getErrorMsg();
                if (onlineResult.isError()) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                MoodEngineResultModel engineResult = MoodEngineBaseNew.getInstance(getApplicationContext()).getEngineSkip();
                while (!engineResult.isSuccess() && retryCount < RETRY_COUNT) {
                    engineResult = MoodEngineBaseNew.getInstance(getApplicationContext()).getEngineSkip();
                    retryCount++;
                }
                if (engineResult.isSuccess()) {
                    setActionType(ActionType.PREV_AND_NEXT);
                    trackModel = engineResult.getCurrentTrack();
                    audioStream = engineResult.getAudioStream();
                    playlistModel = MoodEngineBaseNew.getInstance(getApplicationContext()).getPlaylist();
                    processRefreshRequest();
                    result = true;
                } else {
                    httpStatusCode = engineResult.getHttpStatusCode();
                    errorMsg = engineResult.getErrorMsg();
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success and failure are handled as in PrevTask, with NEXT_ERROR on failure.
            super.onPostExecute(result);
            if (result) {
                counter++;
                if (mRemoteControlClientCompat != null) {
                    if (mediaPlayer != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS, mediaPlayer.getCurrentPosition(), 1);
                    } else {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS);
                    }
                }
                playAudio();
                if (type == PlayTypeEnum.ONLINE) {
                    RegisterTrackPlaylogEventCall call = new RegisterTrackPlaylogEventCall(getApplicationContext(), CommunicationBase.getInstance(MusicPlayerService.this), trackModel.getUid(), RegisterTrackPlaylogEventCall.SKIP);
                    call.call();
                }
            } else {
                if (type == PlayTypeEnum.ONLINE) {
                    SendErrorCode(NEXT_ERROR, "Next online track :" + errorMsg);
                } else {
                    SendErrorCode(NEXT_ERROR, "Next mood track :" + Integer.toString(httpStatusCode) + "-" + errorMsg);
                }
            }
        }
    }

    /**
     * Runs after a track ends on its own. ONLINE asks completedSong for the next position; when
     * there is none, it stops playback and returns false, which also sends COMPLETE_ERROR with no
     * error text. Mood types report the completion to the engine and get the next track.
     */
    private class CompleteTask extends AsyncTask<Void, Void, Boolean> {
        private PlayTypeEnum type;
        private int retryCount;
        private String errorMsg;
        private int httpStatusCode;

        public CompleteTask(PlayTypeEnum type) {
            this.type = type;
            this.retryCount = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BeginProcess();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result;
            if (type == PlayTypeEnum.ONLINE) {
                if (completedSong()) {
                    OnlineResult onlineResult = RefreshPlaylistOnline();
                    while (onlineResult.isError() && retryCount < RETRY_COUNT) {
                        onlineResult = RefreshPlaylistOnline();
                        retryCount++;
                    }
                    errorMsg = onlineResult.getErrorMsg();
                    if (onlineResult.isError()) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    stop();
                    result = false;
                }
            } else {
                MoodEngineResultModel engineResult = MoodEngineBaseNew.getInstance(getApplicationContext()).getEngineTrackCompleted();
                while (!engineResult.isSuccess() && retryCount < RETRY_COUNT) {
                    engineResult = MoodEngineBaseNew.getInstance(getApplicationContext()).getEngineTrackCompleted();
                    retryCount++;
                }
                if (engineResult.isSuccess()) {
                    setActionType(ActionType.PREV_AND_NEXT);
                    trackModel = engineResult.getCurrentTrack();
                    audioStream = engineResult.getAudioStream();
                    playlistModel = MoodEngineBaseNew.getInstance(getApplicationContext()).getPlaylist();
                    processRefreshRequest();
                    result = true;
                } else {
                    httpStatusCode = engineResult.getHttpStatusCode();
                    errorMsg = engineResult.getErrorMsg();
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                counter++;
                if (mRemoteControlClientCompat != null) {
                    if (mediaPlayer != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS, mediaPlayer.getCurrentPosition(), 1);
                    } else {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS);
                    }
                }
                playAudio();
                if (type == PlayTypeEnum.ONLINE) {
                    // A natural end is logged as a PLAY event, while the other tasks log SKIP.
                    RegisterTrackPlaylogEventCall call = new RegisterTrackPlaylogEventCall(getApplicationContext(), CommunicationBase.getInstance(MusicPlayerService.this), trackModel.getUid(), RegisterTrackPlaylogEventCall.PLAY);
                    call.call();
                }
            } else {
                if (type == PlayTypeEnum.ONLINE) {
                    SendErrorCode(COMPLETE_ERROR, "Completion online :" + errorMsg);
                } else {
                    SendErrorCode(COMPLETE_ERROR, "Completion mood :" + Integer.toString(httpStatusCode) + "-" + errorMsg);
                }
            }

        }
    }

    /**
     * Loads the track at a chosen position. ONLINE validates it with jumpSong, and an out-of-range
     * value leaves the position unchanged, so the current track reloads. Mood types pass the
     * position to the engine and set the buttons from its history count.
     */
    private class JumpAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private int position;
        private PlayTypeEnum type;
        private int retryCount;
        private String errorMsg;
        private int httpStatusCode;

        public JumpAsyncTask(int position, PlayTypeEnum type) {
            this.position = position;
            this.type = type;
            this.retryCount = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BeginProcess();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result;
            if (type == PlayTypeEnum.ONLINE) {
                jumpSong(position);
                OnlineResult onlineResult = RefreshPlaylistOnline();
                while (onlineResult.isError() && retryCount < RETRY_COUNT) {
                    onlineResult = RefreshPlaylistOnline();
                    retryCount++;
                }
                errorMsg = onlineResult.getErrorMsg();
                if (onlineResult.isError()) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                MoodEngineResultModel engineResult = MoodEngineBaseNew.getInstance(getApplicationContext()).getEngineJump(position);
                while (!engineResult.isSuccess() && retryCount < RETRY_COUNT) {
                    engineResult = MoodEngineBaseNew.getInstance(getApplicationContext()).getEngineJump(position);
                    retryCount++;
                }
                if (engineResult.isSuccess()) {
                    int count = MoodEngineBaseNew.getInstance(getApplicationContext()).getHistoryCount();
                    if (count == 0) {
                        setActionType(ActionType.ONLY_NEXT);
                    } else {
                        setActionType(ActionType.PREV_AND_NEXT);
                    }
                    trackModel = engineResult.getCurrentTrack();
                    audioStream = engineResult.getAudioStream();
                    playlistModel = MoodEngineBaseNew.getInstance(getApplicationContext()).getPlaylist();
                    processRefreshRequest();
                    result = true;
                } else {
                    httpStatusCode = engineResult.getHttpStatusCode();
                    errorMsg = engineResult.getErrorMsg();
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                counter++;
                if (mRemoteControlClientCompat != null) {
                    if (mediaPlayer != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS, mediaPlayer.getCurrentPosition(), 1);
                    } else {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS);
                    }
                }
                playAudio();
                if (type == PlayTypeEnum.ONLINE) {
                    RegisterTrackPlaylogEventCall call = new RegisterTrackPlaylogEventCall(getApplicationContext(), CommunicationBase.getInstance(getApplicationContext()), trackModel.getUid(), RegisterTrackPlaylogEventCall.SKIP);
                    call.call();
                }
            } else {
                if (type == PlayTypeEnum.ONLINE) {
                    SendErrorCode(JUMP_ERROR, "Jump to track online :" + errorMsg);
                } else {
                    SendErrorCode(JUMP_ERROR, "Jump to track mood :" + Integer.toString(httpStatusCode) + "-" + errorMsg);
                }
            }

        }

    }

    /**
     * Accepts only 0 to size-1: with 5 items, 4 is taken, while 5 and -1 are rejected and
     * listCurrentPosition keeps its value.
     */
    private boolean jumpSong(int position) {
        boolean jumpSuccess = false;
        if (position < itemList.size() && position >= 0) {
            listCurrentPosition = position;
            jumpSuccess = true;
        }
        return jumpSuccess;
    }

    /**
     * If an ad plays first, pos is kept in adJump, so the jump still lands on it afterwards.
     */
    private void jump(final int pos) {
        checkAd(AD_OPERATION_JUMP, pos, new AdCallbackListener() {

            @Override
            public void doIt() {
                JumpAsyncTask task = new JumpAsyncTask(pos, playType);
                task.execute();
            }
        });
    }

    /**
     * Local binder: clients in this process get the service object and call its public methods
     * directly.
     */
    public class MusicPlayerBinder extends Binder {
        public MusicPlayerService getService() {
            // Return this instance so clients can call public methods
            return MusicPlayerService.this;
        }
    }

    /**
     * Asks the server for the current track's opinion. Exactly one result sets the liked flag and
     * updates the UI without a toast; a failure only ends the loading state.
     */
    private void getTrackOpinion() {
        if (this.trackModel != null) {
            OpinionsCall opinionCall = OpinionsCall.getInstance(getApplicationContext(), CommunicationBase.getInstance(getApplicationContext()), this.trackModel.getUid(), OpinionType.TRACK_OPINION, new OpinionsCallListener() {

                @Override
                public void opinionsCallOnSuccess(ArrayList<OpinionModel> opinions, OpinionType type) {
                    if (opinions != null && opinions.size() == 1) {
                        OpinionModel opinion = opinions.get(0);
                        trackModel.setLiked(opinion.isLiked());
                        startLikeIntent(false);
                    }
                }

                @Override
                public void opinionsCallOnFailure(String errorMsg) {
                    Intent intent = new Intent();
                    intent.setAction(PlayerFragment.ACTION_END_PROGRESS);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            });
            opinionCall.call();
        }
    }

    /**
     * Toggles the current track's like on the server. The model changes only on success, a toast
     * is requested only when liking, and a failure ends the loading state.
     */
    private void likeTrack() {
        if (this.trackModel != null) {
            if (this.trackModel.isLiked()) {
                UnlikeCall unLikeCall = UnlikeCall.getInstance(getApplicationContext(), CommunicationBase.getInstance(this), this.trackModel.getUid(), OpinionType.TRACK_OPINION, new UnlikeCallListener() {

                    @Override
                    public void unLikeCallOnSuccess(boolean isUnliked, OpinionType type) {
                        trackModel.setLiked(false);
                        startLikeIntent(false);
                    }

                    @Override
                    public void unLikeCallOnFailure(String errorMsg) {
                        Intent intent = new Intent();
                        intent.setAction(PlayerFragment.ACTION_END_PROGRESS);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });
                unLikeCall.call();
            } else {
                LikeCall likeCall = LikeCall.getInstance(getApplicationContext(), CommunicationBase.getInstance(this), this.trackModel.getUid(), OpinionType.TRACK_OPINION, new LikeCallListener() {

                    @Override
                    public void likeCallOnSuccess(boolean isLiked, OpinionType type) {
                        trackModel.setLiked(true);
                        startLikeIntent(true);
                    }

                    @Override
                    public void likeCallOnFailure(String errorMsg) {
                        Intent intent = new Intent();
                        intent.setAction(PlayerFragment.ACTION_END_PROGRESS);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });
                likeCall.call();
                GoogleTracker.getInsance(getApplicationContext()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "player_like");
            }
        }
    }

    /**
     * Besides sending the like state, clears FavouriteRepo's cached tracks and asks the favourites
     * list to refresh.
     */
    private void startLikeIntent(boolean toast) {
        Intent intent = new Intent();
        intent.setAction(PlayerFragment.ACTION_PLAYER_LIKE);
        intent.putExtra(LIKE, this.trackModel.isLiked());
        intent.putExtra(TOAST, toast);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Intent refreshIntent = new Intent();
        refreshIntent.setAction(FavoriteTrackListsFragment.FAVOURITE_TRACK_REFRESH);
        FavouriteRepo.getInstance().clearTrack();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(refreshIntent);
    }

    /**
     * Sends the ban state under the LIKE key, then refreshes favourites the same way
     * startLikeIntent does.
     */
    private void startBanIntent() {
        Intent intent = new Intent();
        intent.setAction(PlayerFragment.ACTION_PLAYER_BAN);
        intent.putExtra(LIKE, this.trackModel.isBanned());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Intent refreshIntent = new Intent();
        refreshIntent.setAction(FavoriteTrackListsFragment.FAVOURITE_TRACK_REFRESH);
        FavouriteRepo.getInstance().clearTrack();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(refreshIntent);
    }

    /**
     * Toggles the ban of the current track. A new ban also skips ahead through next(), an unban
     * only updates the UI, and failures are ignored.
     */
    private void banTrack() {
        if (this.trackModel != null) {
            if (this.trackModel.isBanned()) {
                UnbanCall unBanCall = UnbanCall.getInstance(getApplicationContext(), CommunicationBase.getInstance(this), this.trackModel.getUid(), OpinionType.TRACK_OPINION, new UnbanCallListener() {

                    @Override
                    public void unBanCallOnSuccess(boolean isUnbanned, OpinionType type) {
                        trackModel.setBanned(false);
                        startBanIntent();
                    }

                    @Override
                    public void unBanCallOnFailure(String errorMsg) {

                    }
                });
                unBanCall.call();
            } else {
                BanCall banCall = BanCall.getInstance(getApplicationContext(), CommunicationBase.getInstance(this), this.trackModel.getUid(), OpinionType.TRACK_OPINION, new BanCallListener() {

                    @Override
                    public void banCallOnSuccess(boolean isBanned, OpinionType type) {
                        trackModel.setBanned(true);
                        startBanIntent();
                        next();
                    }

                    @Override
                    public void banCallOnFailure(String errorMsg) {

                    }
                });
                banCall.call();
            }
        }
    }

    public class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
            }
        }
    }

    /**
     * Pauses on ringing or off-hook by sending ACTION_PAUSE start intents. When the phone returns
     * to idle, it resumes with ACTION_PLAY only if the player was playing when the phone rang.
     */
    public class IncomingCallReceiver extends BroadcastReceiver {
        TelephonyManager telephony;
        MyPhoneStateListener phoneListener;
        boolean isPlay;

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            Bundle bundle = receivedIntent.getExtras();
            // Returns early only when the intent has no extras and a player exists.
            if (bundle == null && MusicPlayerService.this.mediaPlayer != null) {
                return;
            } else {
                telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                this.phoneListener = new MyPhoneStateListener();
                this.telephony.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
                this.telephony.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                String state = bundle.getString(TelephonyManager.EXTRA_STATE);
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    if (MusicPlayerService.this.mediaPlayer != null) {
                        // Records the player state before pausing, so a call that arrives while
                        // playback is paused does not start playback afterwards.
                        this.isPlay = MusicPlayerService.this.mediaPlayer.isPlaying();
                        Intent pauseIntent = new Intent(context, MusicPlayerService.class);
                        pauseIntent.setAction(MusicPlayerService.ACTION_PAUSE);
                        context.startService(pauseIntent);
                    }
                } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    Intent pauseIntent = new Intent(context, MusicPlayerService.class);
                    pauseIntent.setAction(MusicPlayerService.ACTION_PAUSE);
                    context.startService(pauseIntent);
                } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                    if (this.isPlay) {
                        Intent playIntent = new Intent(context, MusicPlayerService.class);
                        playIntent.setAction(MusicPlayerService.ACTION_PLAY);
                        context.startService(playIntent);
                    }
                    // Used up: a later call that does not ring first finds it false.
                    this.isPlay = false;
                }
            }
        }

    }
}
