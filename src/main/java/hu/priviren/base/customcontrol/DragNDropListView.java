package hu.priviren.base.customcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import hu.priviren.base.R;

/**
 * A ListView whose rows can be reordered by dragging them by their grabber view. While a row is
 * dragged, a picture of it follows the finger and the row itself is not drawn; on release the
 * DropListener gets the row's old and new adapter positions. Dragging is off while the grabber id
 * is -1 or no DropListener is set. The grabber id and the dragged row's background come from the
 * TouchListView attributes.
 */
public class DragNDropListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private int grabberId = -1;
    private int dragBackground = Color.TRANSPARENT;

    /**
     * Picture of the dragged row; null when no drag is in progress.
     */
    private Bitmap dragBitmap;
    private int dragFrom;
    private int dragTo;
    private int dragLeft;
    private int dragTop;
    private int touchOffset;

    public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DragNDropListView(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView, 0, 0);
        grabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
        dragBackground = a.getColor(R.styleable.TouchListView_dragndrop_background, Color.TRANSPARENT);
        a.recycle();
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * The id of the view inside each row that starts a drag; -1 turns dragging off.
     */
    public void setGrabberId(int grabberId) {
        this.grabberId = grabberId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dropListener != null && grabberId != -1 && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int y = (int) ev.getY();
            int position = pointToPosition((int) ev.getX(), y);
            if (position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View grabber = row.findViewById(grabberId);
                if (grabber != null && grabber.getVisibility() == View.VISIBLE) {
                    Rect rect = new Rect();
                    grabber.getDrawingRect(rect);
                    offsetDescendantRectToMyCoords(grabber, rect);
                    if (rect.contains((int) ev.getX(), y)) {
                        startDrag(row, position, y);
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startDrag(View row, int position, int y) {
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dragBitmap);
        canvas.drawColor(dragBackground);
        row.draw(canvas);
        dragFrom = position;
        dragTo = position;
        dragLeft = row.getLeft();
        dragTop = row.getTop();
        touchOffset = y - row.getTop();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragTop = y - touchOffset;
                int position = pointToPosition(getWidth() / 2, y);
                if (position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
                    dragTo = position;
                }
                // Near the top or bottom edge the list scrolls, so a row can go past the screen.
                int edge = getHeight() / 4;
                if (y < edge) {
                    smoothScrollBy(-dragBitmap.getHeight() / 4, 0);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(dragBitmap.getHeight() / 4, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag();
                // Positions are adapter positions, headers left out; a row let go where it was is
                // no move.
                if (dragTo != dragFrom) {
                    dropListener.drop(dragFrom - getHeaderViewsCount(), dragTo - getHeaderViewsCount());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void stopDrag() {
        dragBitmap = null;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The dragged row leaves a gap; its picture is drawn over the list instead.
        if (dragBitmap != null && getPositionForView(child) == dragFrom) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragLeft, dragTop, null);
        }
    }
}
