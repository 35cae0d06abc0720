/*
 * Runs the player screen as a thin client of MusicPlayerService. Each button, swipe and seek
 * becomes an Intent carrying a MusicPlayerService action and is passed to startService. The screen
 * is redrawn only from local broadcasts, which are received between onResume and onPause. Static
 * factories put the launch mode into the arguments. onActivityCreated reads them to set up the
 * shuffle and repeat controls. onResume then either sends an init request built from those
 * arguments or asks the service to restore its latest state. Shuffle, repeat and play type are
 * static, so they outlive any one fragment instance. While the service plays an ad, an ad panel is
 * shown and the now-playing menu item is disabled.
 */
package hu.priviren.gaan.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.helper.StringHelper;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.customcontrol.ThreeToggleButton;
import hu.priviren.gaan.GaanApp;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.MainActivity;
import hu.priviren.gaan.R;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.PlayerHorizontalScrollView;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.dialog.AddToPlaylistDialog;
import hu.priviren.gaan.helper.ImageHelper;
import hu.priviren.gaan.model.AdModel;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

/**
 * Implements the track menu's callbacks, so the menu dialog can act on the current track through
 * this screen.
 */
public class PlayerFragment extends BasePlayFragment implements PlayerMenuFragment.PlayerMenuFragmentListener {

    /**
     * Created once in onCreate, registered in onResume and unregistered in onPause, so broadcasts
     * are handled only while the fragment is resumed.
     */
    private PlayerFragmentReceiver receiver;
    /**
     * Static, so the last shuffle choice carries over to a new fragment instance. It is written by
     * shuffleListener and by new-launch arguments. It is read when the toggle is set up and when
     * an init request is built.
     */
    private static boolean shuffleState;
    /**
     * Last repeat mode as reported by the three-state button: 0, 1 or 2. Being static,
     * onActivityCreated can put the button back into this state on a new instance.
     */
    private static int repeatState;
    /**
     * Current track as delivered by the last ACTION_INIT_PLAYER broadcast. It is null until the
     * first one arrives. The more-menu and the share link both use it.
     */
    private TrackModel trackModel;

    /**
     * Track length from the init broadcast. Seek targets are computed in this same unit, and it is
     * divided by 1000 before being shown as the total time.
     */
    private long songDuration;
    /**
     * Background that receives a blurred copy of the current track image.
     */
    private View backgroundView;
    /**
     * Static play mode, readable through getPlayType without an instance. onActivityCreated and
     * initPlayer set it from PLAYERTYPE arguments. A launch with no type leaves whatever an
     * earlier launch stored.
     */
    private static MusicPlayerService.PlayTypeEnum playType;

    //Buttons
    private ImageButton playPauseImageButton;
    private ImageButton prevImageButton;
    private ImageButton nextImageButton;
    private ToggleButton shuffleToggleButton;
    private ThreeToggleButton repeatToggleButton;
    private ImageButton likeTrackButton;

    /**
     * True while the launch arguments still have to be sent to the service as an init request.
     * initPlayer clears it, so a later onResume sends a restore request instead of starting
     * playback again.
     */
    private boolean isNew;

    /**
     * Image scroller whose finished swipes map to previous and next commands.
     */
    private PlayerHorizontalScrollView trackImageScrollView;
    private SeekBar playerSeekBar;
    private TextViewWithFont playerArtistTextView;
    private TextViewWithFont playerSongTextView;
    private TextViewWithFont playerTotalTimeTextView;
    private TextViewWithFont playerCurrentTimeTextView;

    /**
     * Measured once after the first layout, to cap the scroller width.
     */
    private RelativeLayout wrapperRelativeLayout;

    /**
     * Replaced on each share call.
     */
    private ShareDialog shareDialog;

    /**
     * Inflated only when the first ad is shown. adView holds the inflated panel and stays null
     * until then.
     */
    private ViewStub adStub;
    private View adView;
    /**
     * Captured in onCreateOptionsMenu and null until the menu is built, so every use checks it
     * first.
     */
    private MenuItem playlistMenuItem;
    /**
     * These two are looked up in showAdView. Until the first ad is shown they are null, and ad
     * progress broadcasts skip updating them.
     */
    private ProgressBar adProgressBar;
    private TextViewWithFont adDurationTextView;


    /**
     * Runs after a layout pass, when the wrapper has a measured width. If the wrapper is narrower
     * than the app's player image width, the scroller is narrowed to match. For example, a
     * configured width of 600 on a 480-wide wrapper makes the scroller 480 wide.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            int width = wrapperRelativeLayout.getMeasuredWidth();
            if (width < GaanApp.playerImageWidth) {
                trackImageScrollView.setWidth(width);
            }

            // Removes itself so the resize happens once. Below API 16 only the older
            // removeGlobalOnLayoutListener name exists, so the SDK check picks the method that is
            // present.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }

        }
    };


    /**
     * Argument keys written by the factory methods and read back in onActivityCreated and
     * initPlayer.
     */
    public static final String PLAYERUID = "playerUid";
    public static final String PLAYERTITLE = "playerTitle";
    public static final String PLAYERTYPE = "playerType";
    public static final String PLAYEREXTERNALUID = "playerExternalUid";
    public static final String ISNEW = "isNewMood";
    public static final String IMAGEURL = "imageURL";
    /**
     * Read only in initPlayer's OFFLINE branch.
     */
    public static final String PLAYEROFFLINEPLAYLIST = "offlineplaylist";
    public static final String PLAYEROFFLINELISTCURRENTPOSITON = "offlineListCurrentPosition";
    public static final String PLAYER_PLAYLIST = "playlist";
    public static final String PLAYER_POSITON = "playerPosition";
    public static final String PLAYER_SHUFFLE = "playerShuffle";
    public static final String PLAYER_REPEAT = "playerRepeat";
    /**
     * Extra key for the ad model carried by ACTION_AD_VIEW_SHOW broadcasts.
     */
    public static final String ADMODEL = "adModel";


    /**
     * Actions for the local broadcasts this screen exchanges. onResume registers the filter for
     * all of them except MYMOOD_EXPIRED and the three TIMLINE actions.
     */
    public static final String ACTION_BEGIN_PROGRESS = "hu.priviren.gaan.player.action.BEGIN_PROGRESS";
    public static final String ACTION_END_PROGRESS = "hu.priviren.gaan.player.action.END_PROGRESS";
    public static final String ACTION_TOOGLE_PLAYER = "hu.priviren.gaan.player.action.TOGGLE_PLAYER";
    public static final String ACTION_INIT_PLAYER = "hu.priviren.gaan.player.action.INIT_PLAYER";
    public static final String ACTION_UPDATE_PROGRESS_PLAYER = "hu.priviren.gaan.player.action.UPDATE_PROGRESS_PLAYER";
    public static final String ACTION_UPDATE_SECONDARYPROGRESS_PLAYER = "hu.priviren.gaan.player.action.UPDATE_SECONDARYPROGRESS_PLAYER";
    public static final String ACTION_PLAYER_ERROR = "hu.priviren.gaan.player.action.PLAYER_ERROR";
    public static final String ACTION_TRACK_IMAGE_DOWNLOADED = "hu.priviren.gaan.player.action.TRACK_IMAGE_DOWNLOADED";

    public static final String ACTION_PLAYER_LIKE = "hu.priviren.gaan.player.action.PLAYER_LIKE";
    public static final String ACTION_PLAYER_BAN = "hu.priviren.gaan.player.action.PLAYER_BAN";
    public static final String ACTION_MYMOOD_EXPIRED = "hu.priviren.gaan.player.action.MYMOOD_EXPIRED";
    public static final String ACTION_AD_VIEW_SHOW = "hu.priviren.gaan.player.action.AD_VIEW_SHOW";
    public static final String ACTION_AD_VIEW_HIDDEN = "hu.priviren.gaan.player.action.AD_VIEW_HIDDEN";
    public static final String ACTION_AD_VIEW_PROGRESS = "hu.priviren.gaan.player.action.AD_VIEW_PROGRESS";

    public static final String ACTION_TIMLINE_ARTIST = "hu.priviren.gaan.player.action.TIMELINE_ARTIST";
    public static final String ACTION_TIMLINE_MOOD = "hu.priviren.gaan.player.action.TIMELINE_MOOD";
    public static final String ACTION_TIMLINE_TRACK = "hu.priviren.gaan.player.action.TIMELINE_TRACK";


    /**
     * Attaches to whatever the service is already playing. ISNEW is false, so onResume sends
     * ACTION_RESTORE_LATEST_STATE instead of an init request. No play type is read, so the static
     * playType left by an earlier launch decides which controls show.
     */
    public static PlayerFragment resumeInstance() {
        PlayerFragment playerFragment = new PlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(PlayerFragment.ISNEW, false);
        playerFragment.setArguments(bundle);

        return playerFragment;
    }

    /**
     * New launch for a typed source. For types other than ONLINE and OFFLINE, initPlayer sends the
     * type, title, uid and external uid. No shuffle flag is stored here, so onActivityCreated
     * reads shuffle as false.
     */
    public static PlayerFragment newMoodInstance(String uid, String title, String externalUid, MusicPlayerService.PlayTypeEnum playType) {
        PlayerFragment playerFragment = new PlayerFragment();

        Bundle args = new Bundle();
        args.putBoolean(ISNEW, true);
        args.putString(PLAYERUID, uid);
        args.putString(PLAYERTITLE, title);
        args.putString(PLAYEREXTERNALUID, externalUid);
        // Read back with Enum.valueOf in onActivityCreated and initPlayer, which expects the
        // constant's name.
        args.putString(PLAYERTYPE, playType.toString());
        playerFragment.setArguments(args);

        return playerFragment;
    }

    /**
     * New ONLINE launch with an explicit track list, start position and shuffle flag. initPlayer's
     * ONLINE branch forwards all three to the service.
     */
    public static PlayerFragment newOnlineInstance(String uid, String title, ArrayList<TrackModel> playlist, int position, boolean shuffle) {
        PlayerFragment playerFragment = new PlayerFragment();

        Bundle args = new Bundle();
        args.putBoolean(ISNEW, true);
        args.putString(PLAYERUID, uid);
        args.putString(PLAYERTITLE, title);
        args.putString(PLAYEREXTERNALUID, null);
        args.putString(PLAYERTYPE, MusicPlayerService.PlayTypeEnum.ONLINE.toString());
        args.putParcelableArrayList(PLAYER_PLAYLIST, playlist);
        args.putInt(PLAYER_POSITON, position);
        args.putBoolean(PLAYER_SHUFFLE, shuffle);

        playerFragment.setArguments(args);

        return playerFragment;
    }

    /**
     * Returns null until some instance has read a PLAYERTYPE argument.
     */
    public static MusicPlayerService.PlayTypeEnum getPlayType() {
        return playType;
    }

    /**
     * Saves the new state in the static field before sending ACTION_SHUFFLE, so a later instance
     * shows the same state. In ONLINE mode, onActivityCreated detaches this listener around
     * setChecked, so restoring the toggle sends no command.
     */
    private CompoundButton.OnCheckedChangeListener shuffleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Intent intent = new Intent(getActivity(), MusicPlayerService.class);
            intent.setAction(MusicPlayerService.ACTION_SHUFFLE);
            shuffleState = isChecked;
            intent.putExtra(MusicPlayerService.SHUFFLE, shuffleState);
            getActivity().startService(intent);
        }
    };

    /**
     * Copies the three-state button's state into repeatState and sends it with ACTION_REPEAT. A
     * state outside 0 to 2 leaves repeatState unchanged, and that value is still sent.
     */
    private View.OnClickListener repeatListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(getActivity(), MusicPlayerService.class);
            intent.setAction(MusicPlayerService.ACTION_REPEAT);

            if (repeatToggleButton.getState() == 0) {
                repeatState = 0;
            }
            else if (repeatToggleButton.getState() == 1) {
                repeatState = 1;
            }
            if (repeatToggleButton.getState() == 2) {
                repeatState = 2;
            }

            intent.putExtra(MusicPlayerService.REPEAT, repeatState);
            getActivity().startService(intent);
        }
    };

    /**
     * The isAdded check skips the toast when a broadcast arrives after the fragment has left its
     * activity.
     */
    private void errorAlert(int errorCode, String errorMessage) {
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the track menu. It logs a tracker click event before handing the artist back to
     * the calling activity.
     */
    @Override
    public void viewArtist(ArtistModel artistModel) {
        GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "player_menu_artist");
        Intent intent = new Intent();
        intent.putExtra("artist", artistModel);
        // Finishing returns the artist to the activity that started this one for a result, under
        // result code VIEW_ARTIST_RESULT and extra key "artist".
        getActivity().setResult(MainActivity.VIEW_ARTIST_RESULT, intent);
        getActivity().finish();
    }

    @Override
    public void viewAlbum(AlbumModel album) {
        GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "player_menu_album");
        Intent intent = new Intent();
        intent.putExtra("album", album);
        // Same as viewArtist, with result code VIEW_ALBUM_RESULT and extra key "album".
        getActivity().setResult(MainActivity.VIEW_ALBUM_RESULT, intent);
        getActivity().finish();
    }

    /**
     * Sends ACTION_BAN with the given track uid to the service.
     */
    @Override
    public void ban(String trackUid) {

        Intent banIntent = new Intent(getActivity(), MusicPlayerService.class);
        banIntent.setAction(MusicPlayerService.ACTION_BAN);
        banIntent.putExtra(MusicPlayerService.UID, trackUid);
        getActivity().startService(banIntent);

    }

    @Override
    public void addToPlaylist(TrackModel track) {
        GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "player_menu_add_to_playlist");
        if(track != null){
            playerActivity.showDialogFragment(AddToPlaylistDialog.newInstance(track));
        }
    }


    @Override
    public void share(TrackModel track) {

        GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "player_menu_share");

        // Registering with the activity's callback manager routes the share activity's result back
        // to this dialog. The callbacks ignore the outcome.
        shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(playerActivity.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // The link is the current trackModel's uid appended to a fixed prefix. The title and
        // picture come from the track argument.
        String shareUrl = "http://music-share.example/facebook.html#track/" + trackModel.getUid();

        // When link content cannot be shown, nothing is displayed.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(track.getName())
                    .setContentDescription(getString(R.string.app_name))
                    .setContentUrl(Uri.parse(shareUrl));
            // The picture is optional: with no picture URL the link is shared without an image.
            if (track.getPictureUrl() != null) {
                builder.setImageUrl(Uri.parse(track.getPictureUrl()));
            }
            ShareLinkContent linkContent = builder.build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * Shows the ad panel for the given model; a null model does nothing. A ViewStub can inflate
     * only once, so the first call inflates it and later calls just make it visible again. It also
     * disables the now-playing item and caches the progress bar and duration label for
     * ACTION_AD_VIEW_PROGRESS updates.
     */
    private void showAdView(final AdModel adModel) {

        if (adModel != null) {
            if (adView == null) {
                // inflate replaces the stub in the layout, so the returned view is kept and
                // reused.
                adView = adStub.inflate();
            } else {
                adView.setVisibility(View.VISIBLE);
            }

            if (playlistMenuItem != null) {
                playlistMenuItem.setEnabled(false);
            }

            TextViewWithFont tvf = (TextViewWithFont) adView.findViewById(R.id.adTitle);
            tvf.setText(adModel.getTitle());

            tvf = (TextViewWithFont) adView.findViewById(R.id.adSubTitle);
            tvf.setText(adModel.getSubTitle());

            adProgressBar = (ProgressBar) adView.findViewById(R.id.adProgressBar);
            adDurationTextView = (TextViewWithFont) adView.findViewById(R.id.adDuration);

            if (adModel.getImageUrl() != null) {
                // Only values starting with "http", which includes https, are loaded. Any other
                // value leaves the ad image as it was.
                if (adModel.getImageUrl().startsWith("http")) {

                    final String url = adModel.getImageUrl();
                    final ImageView iv = (ImageView) adView.findViewById(R.id.adImageView);

                    final SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    };

                    // The shared image loader fills the ad image view asynchronously.
                    ImageLoader.getInstance().displayImage(url, iv, imageLoadingListener);
                }

            }

            // Fallback target used when the ad's target URL is null or empty.
            String url = "https://www.facebook.com/ExampleMusicPage/";
            if (adModel.getTargetUrl() != null && !adModel.getTargetUrl().equals("")) {
                url = adModel.getTargetUrl();
            }

            ButtonWithFont btn = (ButtonWithFont) adView.findViewById(R.id.adTargetButton);
            // The URL is kept on the reused button's tag and read back on click, so each new ad
            // overwrites it.
            btn.setTag(url);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = (String) view.getTag();
                    // If no app can open the URL, the exception is swallowed and the tracker event
                    // is still sent.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException anfe) {

                    }

                    GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.ADVERTISMENT_CATEGORY, GoogleTracker.OPEN_ACTION, url);

                }
            });
        }

    }

    @Override
    public void changeFragment() {
        super.changeFragment();
    }

    /**
     * Carries only an external uid and no PLAYERTYPE. initPlayer's landing branch then sends only
     * that uid, and onActivityCreated leaves playType as it was.
     */
    public static PlayerFragment newLandingInstance(String externalUid) {
        PlayerFragment playerFragment = new PlayerFragment();

        Bundle args = new Bundle();
        args.putBoolean(ISNEW, true);
        args.putString(PLAYEREXTERNALUID, externalUid);
        playerFragment.setArguments(args);

        return playerFragment;
    }

    /**
     * Looks up each control and wires it to a service command. Arguments and service state are
     * read later, in onActivityCreated and onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.player, container, false);

        backgroundView = mView.findViewById(R.id.backgroundLayout);

        Button openMoreMenuButton = (Button) mView.findViewById(R.id.openMoreMenuPlayerButton);
        openMoreMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the current trackModel, null until the first init broadcast, together
                // with this fragment as the menu's listener.
                playerActivity.showDialogFragment(PlayerMenuFragment.newInstance(trackModel, PlayerFragment.this));

            }
        });

        prevImageButton = (ImageButton) mView.findViewById(R.id.playerPrevImageButton);
        prevImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), MusicPlayerService.class);
                intent.setAction(MusicPlayerService.ACTION_PREV);
                getActivity().startService(intent);
            }
        });

        nextImageButton = (ImageButton) mView.findViewById(R.id.playerNextImageButton);
        nextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), MusicPlayerService.class);
                intent.setAction(MusicPlayerService.ACTION_NEXT);
                getActivity().startService(intent);
            }
        });

        // The icon is not changed here. It follows the ACTION_TOOGLE_PLAYER, ACTION_INIT_PLAYER
        // and error broadcasts.
        playPauseImageButton = (ImageButton) mView.findViewById(R.id.playerPlayPauseImageButton);
        playPauseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), MusicPlayerService.class);
                intent.setAction(MusicPlayerService.ACTION_TOGGLE_PLAYBACK);
                getActivity().startService(intent);
            }
        });


        // The shuffle listener is attached later, in onActivityCreated, once the play mode is
        // known.
        shuffleToggleButton = (ToggleButton) mView.findViewById(R.id.playerShuffleToggleButton);
        repeatToggleButton = (ThreeToggleButton) mView.findViewById(R.id.playerRepeatToggleButton);
        repeatToggleButton.setOnClickListener(repeatListener);

        likeTrackButton = (ImageButton) mView.findViewById(R.id.playerFavouriteImageButton);
        // Shows the loading dialog, which stays up until an ACTION_PLAYER_LIKE or end-progress
        // broadcast hides it.
        likeTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), MusicPlayerService.class);
                intent.setAction(MusicPlayerService.ACTION_LIKE);
                showLoadingDialog();
                getActivity().startService(intent);
            }
        });

        trackImageScrollView = (PlayerHorizontalScrollView) mView.findViewById(R.id.playerImageScrollView);
        trackImageScrollView.init();

        wrapperRelativeLayout = (RelativeLayout) mView.findViewById(R.id.wrapperRelativeLayout);

        // A swipe that ends to the right sends ACTION_PREV_FORCE. A swipe that ends to the left
        // reuses the next button's click path.
        trackImageScrollView.setOnScrollListener(new PlayerHorizontalScrollView.OnScrollListener() {
            @Override
            public void onEndScroll(PlayerHorizontalScrollView.DirectionType directionType) {
                if (directionType == PlayerHorizontalScrollView.DirectionType.RIGHT_DIRECTION) {
                    Intent intent = new Intent(getActivity(), MusicPlayerService.class);
                    intent.setAction(MusicPlayerService.ACTION_PREV_FORCE);
                    getActivity().startService(intent);
                } else if (directionType == PlayerHorizontalScrollView.DirectionType.LEFT_DIRECTION) {
                    if (nextImageButton != null) {
                        nextImageButton.performClick();
                    }
                }
            }
        });


        playerArtistTextView = (TextViewWithFont) mView.findViewById(R.id.playerArtistTextView);
        playerSongTextView = (TextViewWithFont) mView.findViewById(R.id.playerSongTextView);

        playerSeekBar = (SeekBar) mView.findViewById(R.id.playerSeekBar);
        // Only user drags send a seek. Progress set from broadcasts has fromUser false and sends
        // nothing.
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                if (fromUser) {
                    // Progress is read as a percentage. For example, i = 25 with a songDuration of
                    // 200000 sends a seek of 50000.
                    float sbProgress = i / 100.0f;
                    int seek = (int) (songDuration * sbProgress);

                    Intent intent = new Intent(getActivity(), MusicPlayerService.class);
                    intent.setAction(MusicPlayerService.ACTION_SEEK);
                    intent.putExtra(MusicPlayerService.SEEK, seek);
                    getActivity().startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playerTotalTimeTextView = (TextViewWithFont) mView.findViewById(R.id.playerTotalTimeTextView);
        playerCurrentTimeTextView = (TextViewWithFont) mView.findViewById(R.id.playerCurrentTimeTextView);

        adStub = (ViewStub) mView.findViewById(R.id.adStubView);

        // Added on the root view. The listener removes itself after its first run.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver per instance, so onResume and onPause register and unregister the same
        // object.
        receiver = new PlayerFragmentReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the toggle buttons already exist.
        Bundle b = getArguments();

        if (b != null) {
            isNew = b.getBoolean(ISNEW);

            if (isNew) {
                // Only new launches that carry a type update playType and shuffleState. A resumed
                // instance keeps the static values from the previous launch.
                String strType = getArguments().getString(PLAYERTYPE);
                if (strType != null) {
                    playType = MusicPlayerService.PlayTypeEnum.valueOf(strType);
                    shuffleState = getArguments().getBoolean(PLAYER_SHUFFLE);
                }

            }

            // ONLINE shows both toggles and restores both states. The shuffle listener is detached
            // around setChecked, so restoring the toggle sends no ACTION_SHUFFLE.
            if (playType == MusicPlayerService.PlayTypeEnum.ONLINE) {
                shuffleToggleButton.setOnCheckedChangeListener(null);
                shuffleToggleButton.setChecked(shuffleState);
                shuffleToggleButton.setOnCheckedChangeListener(shuffleListener);
                repeatToggleButton.setState(repeatState);
                shuffleToggleButton.setVisibility(View.VISIBLE);
                repeatToggleButton.setVisibility(View.VISIBLE);

            }
            else if (playType == MusicPlayerService.PlayTypeEnum.OFFLINE) {
                // OFFLINE attaches the listener only after setChecked, so restoring the toggle
                // sends nothing either. The repeat button's state is not restored in this branch.
                shuffleToggleButton.setVisibility(View.VISIBLE);
                shuffleToggleButton.setChecked(shuffleState);
                shuffleToggleButton.setOnCheckedChangeListener(shuffleListener);
                repeatToggleButton.setVisibility(View.VISIBLE);
            }
            else {
                // Any other type, or no type yet, hides both toggles.
                shuffleToggleButton.setVisibility(View.GONE);
                repeatToggleButton.setVisibility(View.GONE);
            }
        }

        setHasOptionsMenu(true);

        // A track menu that the system rebuilt acts on this player again.
        PlayerMenuFragment menu = (PlayerMenuFragment) getFragmentManager().findFragmentByTag(PlayerMenuFragment.class.getName());
        if (menu != null) {
            menu.setListener(this);
        }

        // Hides the like button when the user is not signed in.
        if (!CommunicationBase.getInstance(getActivity()).IsAuthenticated() &&
                !CommunicationBase.getInstance(getActivity()).IsAuthenticated()) {
            likeTrackButton.setVisibility(View.GONE);
        }

        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.PLAYER_PAGE);
    }


    @Override
    public void onPause() {
        super.onPause();
        // After a pause, onResume registers again and sends a fresh request, so state changed in
        // between is still shown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Builds ACTION_INIT from the launch arguments. When a type exists it always sends the type
     * and title. It then adds list, position and shuffle for OFFLINE and ONLINE, or uid and
     * external uid for any other type. Without a type, only the external uid is sent.
     */
    private void initPlayer(Bundle bundle) {

        // The type is read from getArguments and the other values from the bundle parameter.
        // onResume passes getArguments, so both come from the same source.
        String strType = getArguments().getString(PLAYERTYPE);

        Intent intent = new Intent(getActivity(), MusicPlayerService.class);
        intent.setAction(MusicPlayerService.ACTION_INIT);

        if (strType != null) {
            playType = MusicPlayerService.PlayTypeEnum.valueOf(strType);
            intent.putExtra(MusicPlayerService.TYPE, bundle.getString(PLAYERTYPE));
            intent.putExtra(MusicPlayerService.TITLE, bundle.getString(PLAYERTITLE));

            if (playType == MusicPlayerService.PlayTypeEnum.OFFLINE) {
                intent.putExtra(MusicPlayerService.LIST, bundle.getParcelableArrayList(PLAYEROFFLINEPLAYLIST));
                intent.putExtra(MusicPlayerService.POSITION, bundle.getInt(PLAYEROFFLINELISTCURRENTPOSITON));
                // Shuffle comes from the static field set in onActivityCreated, not from the
                // bundle.
                intent.putExtra(MusicPlayerService.SHUFFLE, shuffleState);
            }
            else if (playType == MusicPlayerService.PlayTypeEnum.ONLINE) {
                intent.putExtra(MusicPlayerService.UID, bundle.getString(PLAYERUID));
                intent.putExtra(MusicPlayerService.LIST, bundle.getParcelableArrayList(PLAYER_PLAYLIST));
                intent.putExtra(MusicPlayerService.POSITION, bundle.getInt(PLAYER_POSITON));
                intent.putExtra(MusicPlayerService.SHUFFLE, shuffleState);
            }
            else {
                intent.putExtra(MusicPlayerService.UID, bundle.getString(PLAYERUID));
                intent.putExtra(MusicPlayerService.EXTERNALUID, bundle.getString(PLAYEREXTERNALUID));
            }
        }
        //Landing
        else {
            intent.putExtra(MusicPlayerService.EXTERNALUID, bundle.getString(PLAYEREXTERNALUID));
        }

        isNew = false;
        // Also in the arguments, which onActivityCreated reads again when the view is rebuilt.
        getArguments().putBoolean(ISNEW, false);
        // The loading dialog stays up until an end-progress, error or init broadcast hides it.
        showLoadingDialog();
        getActivity().startService(intent);
    }

    @Override
    public void onResume() {
        // The receiver is registered before any command is sent, so the service's reply to the
        // init or restore request is not missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BEGIN_PROGRESS);
        filter.addAction(ACTION_END_PROGRESS);
        filter.addAction(ACTION_INIT_PLAYER);
        filter.addAction(ACTION_TOOGLE_PLAYER);
        filter.addAction(ACTION_UPDATE_PROGRESS_PLAYER);
        filter.addAction(ACTION_UPDATE_SECONDARYPROGRESS_PLAYER);
        filter.addAction(ACTION_PLAYER_ERROR);
        filter.addAction(ACTION_TRACK_IMAGE_DOWNLOADED);
        filter.addAction(ACTION_PLAYER_LIKE);
        filter.addAction(ACTION_PLAYER_BAN);
        filter.addAction(ACTION_AD_VIEW_SHOW);
        filter.addAction(ACTION_AD_VIEW_HIDDEN);
        filter.addAction(ACTION_AD_VIEW_PROGRESS);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        super.onResume();

        playerSongTextView.setSelected(true);
        playerArtistTextView.setSelected(true);
        // Clears the track text, image, seek bar and times, so the previous track does not show
        // while the reply is pending.
        playerArtistTextView.setText(null);
        playerSongTextView.setText(null);
        trackImageScrollView.resetBitmap();
        playerSeekBar.setProgress(0);
        playerCurrentTimeTextView.setText(R.string.PLAYER_ZERO_TIME);
        playerTotalTimeTextView.setText(R.string.PLAYER_ZERO_TIME);

        // New launches initialise the service once. Every other resume asks the service to repeat
        // its latest state, which arrives as the same broadcasts.
        if (isNew) {
            initPlayer(getArguments());
        }
        else {

            Intent intent = new Intent(getActivity(), MusicPlayerService.class);
            intent.setAction(MusicPlayerService.ACTION_RESTORE_LATEST_STATE);
            getActivity().startService(intent);
        }

        playerActivity.setTitle(getString(R.string.PLAYER));
    }

    /**
     * Does nothing unless the activity reports it is bound to the service. When bound, it syncs
     * the scroller's action type and shows the ad panel if an ad is already playing.
     */
    public void musicPlayerBounded() {
        if (playerActivity.getBound()) {

            trackImageScrollView.setAction(playerActivity.getMusicPlayerService().getActionType());

            if (playerActivity.getMusicPlayerService().isAdPlaying() == true) {
                AdModel adModel = playerActivity.getMusicPlayerService().getAdModel();
                showAdView(adModel);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items before inflating the player menu. The now-playing item is kept so
        // ad broadcasts can enable or disable it. If an ad is already playing when the menu is
        // built, the item starts disabled.
        menu.clear();
        inflater.inflate(R.menu.playermain, menu);
        this.playlistMenuItem = menu.findItem(R.id.nowplaylist);

        if (playerActivity.getBound()) {
            if (playerActivity.getMusicPlayerService().isAdPlaying()) {
                playlistMenuItem.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            // Opens the now-playing list as a sub-fragment. Other items are passed to the
            // superclass.
            case R.id.nowplaylist:
                playerActivity.onAddOpenSubFragment(NowPlayingFragment.newInstance(), true, true);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * Applies service broadcasts to the UI. The first five actions are compared case-insensitively
     * and the rest exactly. An action that matches no branch has no effect.
     */
    private class PlayerFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                Bundle bundle = intent.getExtras();
                if (action.equalsIgnoreCase(ACTION_BEGIN_PROGRESS)) {
                    showLoadingDialog();
                } else if (action.equalsIgnoreCase(ACTION_END_PROGRESS)) {
                    hideLoadingDialog();
                } else if (action.equalsIgnoreCase(ACTION_PLAYER_ERROR)) {
                    hideLoadingDialog();
                    // After an error the play icon is shown, and a generic toast replaces the
                    // service's message.
                    playPauseImageButton.setBackgroundResource(R.drawable.play_bg);
                    int errorCode = bundle.getInt(MusicPlayerService.ERRORCODE_KEY, 0);
                    String errorMessage = bundle.getString(MusicPlayerService.ERRORMSG_KEY);
                    errorAlert(errorCode, errorMessage);
                } else if (action.equalsIgnoreCase(ACTION_TRACK_IMAGE_DOWNLOADED)) {

                    // Uses the service's bitmap only when it exists and is not recycled. A copy of
                    // it, not the service's own bitmap, is shown and blurred into the background.
                    if (playerActivity.getBound() && playerActivity.getMusicPlayerService().getRemoteBitmap() != null
                            && !playerActivity.getMusicPlayerService().getRemoteBitmap().isRecycled()) {
                        Bitmap src = playerActivity.getMusicPlayerService().getRemoteBitmap();
                        Bitmap dest = src.copy(src.getConfig(), src.isMutable());

                        trackImageScrollView.setBitmap(dest);
                        ImageHelper.blur(getActivity(), dest, backgroundView);
                    }

                } else if (action.equalsIgnoreCase(ACTION_INIT_PLAYER)) {
                    hideLoadingDialog();

                    // Replaces the current track. A missing extra leaves it null, and the labels
                    // and like state are then left as they were.
                    trackModel = intent.getParcelableExtra(MusicPlayerService.TRACKINFO);
                    songDuration = intent.getLongExtra(MusicPlayerService.DURATION, 0);

                    if (trackModel != null) {
                        playerArtistTextView.setText(trackModel.getArtistName());
                        playerSongTextView.setText(trackModel.getName());

                        if (trackModel.isLiked()) {
                            likeTrackButton.setSelected(true);
                        } else {
                            likeTrackButton.setSelected(false);
                        }

                    }
                    if (playerActivity.getBound()) {
                        trackImageScrollView.setAction(playerActivity.getMusicPlayerService().getActionType());
                    }

                    // ISINIT marks a freshly started track: pause icon, empty bars and zero time.
                    // Otherwise the icon follows the PAUSE extra, and progress and time are taken
                    // from the broadcast.
                    if (intent.getBooleanExtra(MusicPlayerService.ISINIT, false)) {
                        playPauseImageButton.setBackgroundResource(R.drawable.pause_bg);
                        playerSeekBar.setProgress(0);
                        playerSeekBar.setSecondaryProgress(0);
                        playerCurrentTimeTextView.setText(StringHelper.TimeConverter(0L));
                    } else {

                        if (intent.getBooleanExtra(MusicPlayerService.PAUSE, false)) {
                            playPauseImageButton.setBackgroundResource(R.drawable.pause_bg);
                        } else {
                            playPauseImageButton.setBackgroundResource(R.drawable.play_bg);
                        }

                        float c = intent.getFloatExtra(MusicPlayerService.CURRENTTIME, 0);
                        float p = intent.getFloatExtra(MusicPlayerService.PROGRESS, 0);

                        // p is the played fraction. For example, p = 0.4 with a max of 100 sets
                        // the progress to 40.
                        int per = (int) (playerSeekBar.getMax() * p);
                        playerSeekBar.setProgress(per);

                        playerCurrentTimeTextView.setText(StringHelper.TimeConverter(Math.round(c)));
                    }


                    // Integer division. For example, 215500 becomes 215 before formatting.
                    playerTotalTimeTextView.setText(StringHelper.TimeConverter(songDuration / 1000));

                    if (playerActivity.getBound()) {
                        if (playerActivity.getMusicPlayerService().getRemoteBitmap() != null && !playerActivity.getMusicPlayerService().getRemoteBitmap().isRecycled()) {
                            Bitmap src = playerActivity.getMusicPlayerService().getRemoteBitmap();
                            Bitmap dest = src.copy(src.getConfig(), src.isMutable());

                            trackImageScrollView.setBitmap(dest);
                            ImageHelper.blur(getActivity(), dest, backgroundView);

                        }

                        // Resyncs the ad panel with the service. Outside an ad, the panel is
                        // hidden and the now-playing item is enabled again.
                        if (playerActivity.getMusicPlayerService().isAdPlaying() == true) {
                            AdModel adModel = playerActivity.getMusicPlayerService().getAdModel();
                            showAdView(adModel);

                        } else {

                            if (playlistMenuItem != null) {
                                playlistMenuItem.setEnabled(true);
                            }

                            if (adView != null) {
                                adView.setVisibility(View.GONE);
                            }


                        }
                    }

                } else if (action.equals(ACTION_TOOGLE_PLAYER)) {

                    if (intent.getBooleanExtra(MusicPlayerService.PAUSE, false)) {
                        playPauseImageButton.setBackgroundResource(R.drawable.play_bg);

                    } else {
                        playPauseImageButton.setBackgroundResource(R.drawable.pause_bg);
                    }
                } else if (action.equals(ACTION_UPDATE_SECONDARYPROGRESS_PLAYER)) {
                    // Arrives as a percentage and is scaled to the bar's max. For example, 50 with
                    // a max of 1000 gives 500.
                    int secondaryprogress = intent.getIntExtra(MusicPlayerService.SECONDARYPROGRESS, 0);

                    int per = (int) (secondaryprogress * (playerSeekBar.getMax() / 100.0f));
                    playerSeekBar.setSecondaryProgress(per);

                } else if (action.equals(ACTION_UPDATE_PROGRESS_PLAYER)) {

                    float c = intent.getFloatExtra(MusicPlayerService.CURRENTTIME, 0);
                    float p = intent.getFloatExtra(MusicPlayerService.PROGRESS, 0);

                    // Same scaling as in the init branch. For example, p = 0.75 with a max of 100
                    // gives 75.
                    int per = (int) (playerSeekBar.getMax() * p);

                    playerCurrentTimeTextView.setText(StringHelper.TimeConverter(Math.round(c)));
                    playerSeekBar.setProgress(per);
                } else if (action.equals(ACTION_PLAYER_LIKE)) {

                    hideLoadingDialog();

                    // Both extras default to false when absent. The saved toast shows only when
                    // the service asks for it and the fragment is still added.
                    boolean isLikedTrack = bundle.getBoolean(MusicPlayerService.LIKE);
                    boolean isToast = bundle.getBoolean(MusicPlayerService.TOAST);

                    if (isLikedTrack) {
                        likeTrackButton.setSelected(true);
                        if (isAdded() && isToast) {
                            Toast.makeText(getActivity(), R.string.ADD_TO_FAVORITE_SAVED, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        likeTrackButton.setSelected(false);
                    }

                } else if (action.equals(ACTION_AD_VIEW_SHOW)) {

                    // A null model leaves the panel as it is, because showAdView ignores null.
                    AdModel adModel = bundle.getParcelable(ADMODEL);
                    showAdView(adModel);

                } else if (action.equals(ACTION_AD_VIEW_HIDDEN)) {

                    if (playlistMenuItem != null) {
                        playlistMenuItem.setEnabled(true);
                    }

                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                } else if (action.equals(ACTION_AD_VIEW_PROGRESS)) {
                    float time = intent.getFloatExtra(MusicPlayerService.CURRENTTIME, 0);
                    float duration = intent.getFloatExtra(MusicPlayerService.DURATION, 0);

                    // A zero duration skips the update, so the progress division below never
                    // divides by zero. For example, time 5 and duration 20 give progress 25.
                    if (duration != 0) {

                        if (adDurationTextView != null) {

                            String adTime = StringHelper.TimeConverter(Math.round(time)) + "/"
                                    + StringHelper.TimeConverter(Math.round(duration));

                            adDurationTextView.setText(adTime);
                        }

                        if (adProgressBar != null) {

                            int adProgress = (int) (time / duration * 100.0f);
                            adProgressBar.setProgress(adProgress);
                        }

                    }

                }

            }
        }
    }


}
