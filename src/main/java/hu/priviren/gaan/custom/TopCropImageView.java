/*
 * Every constructor switches to matrix scaling, so the view draws only through the matrix that
 * cropTop builds. cropTop runs again both when the frame changes and when a drawable is set,
 * because the scale depends on the view size and the image size together.
 */
package hu.priviren.gaan.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image to fill the view, centred across and cropped at the bottom only, so the top of
 * the picture (a face, a head) always shows.
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Calling super first means getWidth and getHeight already hold the new size that cropTop
        // reads.
        boolean changed = super.setFrame(l, t, r, b);
        cropTop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        cropTop();
    }

    private void cropTop() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the width is 0, so the matrix waits for setFrame; drawables
        // without an intrinsic size are left alone.
        if (drawable == null || viewWidth <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the image cover both sides: a 200x100 view with a 100x100 image
        // gives max(2, 1) = 2, a 200x200 image, and its bottom 100 pixels fall outside.
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Only x is shifted, to centre; y stays 0 so any overflow is below. A 100x200 view with a
        // 100x100 image scales by 2 and shifts by (100 - 200) / 2 = -50.
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
