package hu.priviren.gaan.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Album artwork in lists and grids: square, as high as the width its parent gives.
 */
public class AlbumImageView extends SquareImageView {

    public AlbumImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlbumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumImageView(Context context) {
        super(context);
    }
}
