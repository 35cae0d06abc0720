package hu.priviren.gaan.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Radio artwork in lists and grids: square, as high as the width its parent gives.
 */
public class RadioImageView extends SquareImageView {

    public RadioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioImageView(Context context) {
        super(context);
    }
}
