/*
 * Shows three equal-width square images side by side in a horizontal scroller and lets a swipe
 * move between them one page at a time. The `action` field picks the resting page, and `setBitmap`
 * puts artwork on that page. `onTouchEvent` snaps a released drag to the nearest page and records
 * whether the page changed. `onScrollChanged` then schedules timed runnables. After the settle
 * animation they clear the artwork, jump back to the resting page, tell the `OnScrollListener` the
 * swipe direction and re-enable touch. `init()` must run before any method that touches the
 * images.
 */
package hu.priviren.gaan.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.priviren.gaan.GaanApp;
import hu.priviren.gaan.R;
import hu.priviren.gaan.player.MusicPlayerService;

public class PlayerHorizontalScrollView extends HorizontalScrollView {

    /**
     * Picks the resting page: ONLY_NEXT rests at x = 0, PREV_AND_NEXT at x = width (middle image),
     * ONLY_PREV at x = 2 * width (last image); a null action leaves the scroll position alone
     * everywhere.
     */
    private MusicPlayerService.ActionType action;
    /**
     * Page width in pixels, used both as each image's width and as the snap step.
     */
    private int width;
    /**
     * Set on touch release so that only the settle animation that follows schedules the
     * end-of-swipe runnables; cleared when scrollingRunnable runs.
     */
    private boolean isScrolling;
    /**
     * Cleared while a settle is pending; onTouchEvent then consumes every event without scrolling.
     */
    private boolean enabled = true;
    /**
     * True when the last release snapped to a different page than currentScrollTo held before it.
     */
    private boolean changedPosition;
    /**
     * Offset of the page the view rests on or is snapping to; compared with each new snap target
     * to detect a page change.
     */
    private int currentScrollTo;
    private Runnable resetRunnable;
    private Runnable scrollingRunnable;
    private OnScrollListener mOnScrollListener;
    private SquareImageView squareImageView1;
    private SquareImageView squareImageView2;
    private SquareImageView squareImageView3;
    private DirectionType direction;

    public MusicPlayerService.ActionType getAction() {
        return action;
    }

    public void setAction(MusicPlayerService.ActionType action) {
        this.action = action;
    }

    /**
     * Sets the bitmap only on the resting page's image and jumps there without animation; the
     * other two images keep what they had.
     */
    public void setBitmap(Bitmap bitmap) {
        if (action == MusicPlayerService.ActionType.ONLY_NEXT) {
            squareImageView1.setImageBitmap(bitmap);
            currentScrollTo =  0;
            scrollTo(0, 0);
        } else if (action == MusicPlayerService.ActionType.PREV_AND_NEXT) {
            squareImageView2.setImageBitmap(bitmap);
            currentScrollTo = width;
            scrollTo(width, 0);
        } else if (action == MusicPlayerService.ActionType.ONLY_PREV) {
            squareImageView3.setImageBitmap(bitmap);
            currentScrollTo =  width * 2;
            scrollTo(width * 2, 0);
        }

    }

    /**
     * Puts the default track drawable on all three images; resetRunnable calls it after a page
     * change so no page keeps the swiped-away artwork.
     */
    public void resetBitmap() {
        Drawable d = getContext().getResources().getDrawable(R.drawable.defaulttrack);
        squareImageView1.setImageDrawable(d);
        squareImageView2.setImageDrawable(d);
        squareImageView3.setImageDrawable(d);
    }

    public enum DirectionType {
        LEFT_DIRECTION, RIGHT_DIRECTION
    }

    public PlayerHorizontalScrollView(Context context) {
        this(context, null);
    }

    public PlayerHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerHorizontalScrollView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a horizontal LinearLayout holding three images of `width` each, giving a scroll range
     * of 0 to 3 * width, and starts on ONLY_NEXT. Until this runs the image fields are null, so
     * setBitmap, setWidth and resetBitmap would throw.
     */
    public void init() {
        action = MusicPlayerService.ActionType.ONLY_NEXT;
        width = GaanApp.playerImageWidth;

        LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        addView(internalWrapper);

        squareImageView1 = new SquareImageView(getContext());
        squareImageView1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        squareImageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        squareImageView1.setAdjustViewBounds(true);
        squareImageView1.setWidth(width);
        internalWrapper.addView(squareImageView1);

        squareImageView2 = new SquareImageView(getContext());
        squareImageView2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        squareImageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        squareImageView2.setAdjustViewBounds(true);
        squareImageView2.setWidth(width);
        internalWrapper.addView(squareImageView2);

        squareImageView3 = new SquareImageView(getContext());
        squareImageView3.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        squareImageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        squareImageView3.setAdjustViewBounds(true);
        squareImageView3.setWidth(width);
        internalWrapper.addView(squareImageView3);

    }

    /**
     * Resizes all three images and resets them to the default drawable; it does not rescroll, the
     * next onMeasure re-pins the offset to the new width.
     */
    public void setWidth(int width) {
        this.width = width;
        squareImageView1.setWidth(width);
        squareImageView1.setImageResource(R.drawable.defaulttrack);
        squareImageView2.setWidth(width);
        squareImageView2.setImageResource(R.drawable.defaulttrack);
        squareImageView3.setWidth(width);
        squareImageView3.setImageResource(R.drawable.defaulttrack);
    }

    /**
     * Re-pins the offset after every measure, so a layout pass or width change never leaves the
     * view between pages.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (action == MusicPlayerService.ActionType.ONLY_NEXT) {
            currentScrollTo =  0;
            scrollTo(0, 0);
        } else if (action == MusicPlayerService.ActionType.PREV_AND_NEXT) {
            currentScrollTo = width;
            scrollTo(width, 0);
        } else if (action == MusicPlayerService.ActionType.ONLY_PREV) {
            currentScrollTo =  width * 2;
            scrollTo(width * 2, 0);
        }
    }

    /**
     * While enabled, drags go to the superclass and release or cancel is replaced by a snap: with
     * width 300 and scrollX 420, (420 + 150) / 300 = 1, target 300; scrollX 449 still gives 300,
     * 450 gives 600. A target lower than currentScrollTo yields RIGHT_DIRECTION, a higher one
     * LEFT_DIRECTION.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        if(enabled) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
                // snap to the nearest image page
                int scrollX     = getScrollX();
                int featureWidth= width;
                int prog  =(  scrollX + (featureWidth/2))/featureWidth;
                int scrollTo   = prog * featureWidth;
                // Set before smoothScrollTo so the animation's scroll changes reach the
                // isScrolling check in onScrollChanged; if the view already sits on the target, no
                // scroll change follows and no runnables are posted.
                isScrolling = true;
                smoothScrollTo(scrollTo, 0);
                if (scrollTo == currentScrollTo) {
                    changedPosition = false;
                } else {
                    if (scrollTo < currentScrollTo) {
                        direction = DirectionType.RIGHT_DIRECTION;
                    } else {
                        direction = DirectionType.LEFT_DIRECTION;
                    }
                    changedPosition = true;
                }
                currentScrollTo = scrollTo;
            } else {
                result = super.onTouchEvent(ev);
            }
        }

        return result;
    }

    /**
     * Each horizontal movement during a settle disables touch and reposts both runnables, so they
     * fire 50 ms and 150 ms after the last movement of the animation, not the first.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(isScrolling && (Math.abs(oldl - l) > 0)) {
            enabled = false;
            if (scrollingRunnable != null) {
                this.removeCallbacks(scrollingRunnable);
            }
            if(resetRunnable != null) {
                this.removeCallbacks(resetRunnable);
            }
            resetRunnable = new Runnable() {
                @Override
                public void run() {
                    if (changedPosition) {
                        resetBitmap();
                    }
                }
            };
            // On a page change, jumps back to the resting page before notifying the listener, so
            // the listener can set a new action or bitmap. That jump itself calls onScrollChanged
            // while isScrolling is still true, posting a fresh pair of runnables. By the time they
            // run, changedPosition is false, so they only clear the flags.
            scrollingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (changedPosition) {
                        if (action == MusicPlayerService.ActionType.ONLY_NEXT) {
                            scrollTo(0, 0);
                            currentScrollTo =  0;
                        } else if (action == MusicPlayerService.ActionType.PREV_AND_NEXT) {
                            scrollTo(width, 0);
                            currentScrollTo =  width;
                        } else if (action == MusicPlayerService.ActionType.ONLY_PREV) {
                            scrollTo(width*2, 0);
                            currentScrollTo =  width * 2;
                        }
                        changedPosition = false;

                        if (mOnScrollListener != null) {
                            mOnScrollListener.onEndScroll(direction);
                        }

                    }
                    isScrolling = false;
                    scrollingRunnable = null;
                    enabled = true;
                }
            };
            postDelayed(resetRunnable, 50);
            postDelayed(scrollingRunnable, 150);
        }
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener mOnEndScrollListener) {
        this.mOnScrollListener = mOnEndScrollListener;
    }

    /**
     * onEndScroll is called from scrollingRunnable only when the settled swipe changed page, with
     * the direction taken on release.
     */
    public interface OnScrollListener {
        void onEndScroll(DirectionType dir);
    }
}
