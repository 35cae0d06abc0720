/*
 * Compact player bar that inflates its own layout into this LinearLayout. A tap on its play/pause
 * button becomes a toggle-playback request to MusicPlayerService. The owning screen pushes in
 * titles, artwork, the button's play or pause look and the advertisement progress through the
 * public methods, and the view keeps no playback state of its own. A spinner can take the button's
 * place while something loads, and an ad panel with its own progress bar and time label can be
 * shown or hidden. In layout-editor preview nothing is inflated, so the child view fields stay
 * null.
 */
package hu.priviren.gaan.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.priviren.base.communication.helper.StringHelper;
import hu.priviren.gaan.R;
import hu.priviren.gaan.player.MusicPlayerService;

public class MiniPlayer extends LinearLayout
{
    private ImageButton playPauseImageButton;
    private ImageView playerImageView;
    private TextView songTitleTextView;
    private ProgressBar miniPlayerProgress;
    private View adView;
    private ProgressBar adProgressBar;
    private TextViewWithFont adDurationTextView;
    private TextView artistTitleTextView;

    /**
     * Swaps the play/pause button for the spinner, and hideMiniPlayerProgress swaps them back.
     * Both need init to have inflated the layout.
     */
    public void showMiniPlayerProgress()
    {
        playPauseImageButton.setVisibility(GONE);
        miniPlayerProgress.setVisibility(VISIBLE);
    }

    public void hideMiniPlayerProgress()
    {
        miniPlayerProgress.setVisibility(GONE);
        playPauseImageButton.setVisibility(VISIBLE);
    }

    /**
     * Used when the view is inflated from XML. Both constructors share init.
     */
    public MiniPlayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public MiniPlayer(Context context)
    {
        super(context);

        init(context);
    }

    private GestureDetector gestureDetector;

    /**
     * A confirmed single tap, one that is not part of a double tap, becomes a pressed state plus
     * performClick. This makes a click listener on the whole bar fire.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            setPressed(true);
            performClick();
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * Each visibility change registers globalLayoutListener again. The listener removes itself on
     * the next layout pass, so each registration runs once.
     */
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void init(Context c)
    {
        // Skipped in layout-editor preview. There, every child field stays null, and only setLabel
        // guards against that.
        if (!isInEditMode())
        {
            gestureDetector = new GestureDetector(c, gestureListener);

            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaches the layout's children directly to this view, so the findViewById calls
            // below search them.
            inflater.inflate(R.layout.miniplayer, this);

            playPauseImageButton = (ImageButton) findViewById(R.id.playerPlayPauseButton);
            playPauseImageButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // The view does not toggle playback itself; the service receives
                    // ACTION_TOGGLE_PLAYBACK through startService. The button's look changes only
                    // when the caller later calls playState or pauseState.
                    final Intent intent = new Intent(getContext(), MusicPlayerService.class);
                    intent.setAction(MusicPlayerService.ACTION_TOGGLE_PLAYBACK);
                    getContext().startService(intent);
                }
            });

            songTitleTextView = (TextView) findViewById(R.id.playerSongTitleTextView);
            artistTitleTextView = (TextView) findViewById(R.id.playerArtistTitleTextView);

            playerImageView = (ImageView) findViewById(R.id.playerImageView);
            miniPlayerProgress = (ProgressBar) findViewById(R.id.miniplayerProgress);
            adView = findViewById(R.id.adView);
            adProgressBar = (ProgressBar) findViewById(R.id.adProgressBar);
            adDurationTextView = (TextViewWithFont) findViewById(R.id.adDuration);
        }
    }

    public void showAdView()
    {
        adView.setVisibility(VISIBLE);
    }

    public void hideAdView()
    {
        adView.setVisibility(GONE);
    }

    /**
     * Updates the ad time label and the ad progress bar. Example: time 45.4 and duration 180 give
     * the label TimeConverter(45) + "/" + TimeConverter(180), and the progress (45.4 / 180) * 100
     * = 25.2, truncated to 25.
     */
    public void refreshDuration(final float time, final float duration)
    {
        // A zero duration leaves both views unchanged, because the float division would otherwise
        // give infinity or NaN.
        if (duration !=0)
        {
            final String label = StringHelper.TimeConverter(Math.round(time)) + "/" + StringHelper.TimeConverter(Math.round(duration));
            adDurationTextView.setText(label);

            // Uses the unrounded floats, and the int cast truncates toward zero.
            int percent = (int) ((time / duration) * 100);

            adProgressBar.setProgress(percent);
        }
    }

    public void setLabel(String songTitle, String artistTitle)
    {
        // The null checks let this run even when init skipped inflation.
        if (songTitleTextView != null)
            songTitleTextView.setText(songTitle);

        if (artistTitleTextView != null)
            artistTitleTextView.setText(artistTitle);
    }

    /**
     * pauseState and playState only choose the button's background drawable; neither one changes
     * playback.
     */
    public void pauseState()
    {
        playPauseImageButton.setBackgroundResource(R.drawable.mini_player_pause_bg);
    }

    public void playState()
    {
        playPauseImageButton.setBackgroundResource(R.drawable.mini_player_play_bg);
    }

    public void setImage(Bitmap bitmap)
    {
        playerImageView.setImageBitmap(bitmap);
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            // Before API 16 only removeGlobalOnLayoutListener exists. From Jelly Bean on,
            // removeOnGlobalLayoutListener replaces it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else
            {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };
}
