package hu.priviren.gaan.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Artist artwork in lists and grids: square, as high as the width its parent gives.
 */
public class ArtistImageView extends SquareImageView {

    public ArtistImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArtistImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtistImageView(Context context) {
        super(context);
    }
}
