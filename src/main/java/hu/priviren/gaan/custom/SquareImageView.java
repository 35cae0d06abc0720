package hu.priviren.gaan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as high as it is wide. The width is the one given to setWidth, or else the one its
 * parent measures.
 */
public class SquareImageView extends ImageView {

    private int width;

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    /**
     * A width of 0 or less gives the sizing back to the parent.
     */
    public void setWidth(int width) {
        this.width = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = width > 0 ? width : getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
