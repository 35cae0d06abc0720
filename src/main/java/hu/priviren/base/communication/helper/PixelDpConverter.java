package hu.priviren.base.communication.helper;

import android.content.Context;

public class PixelDpConverter {
    /**
     * Converts dp to pixels with the device's display density; same maths as
     * DimensionHelper.convertDipToPixels, with the arguments in this order.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return DimensionHelper.convertDipToPixels(context, dp);
    }
}
