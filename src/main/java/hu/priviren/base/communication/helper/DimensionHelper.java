package hu.priviren.base.communication.helper;

import android.content.Context;
import android.util.TypedValue;

public class DimensionHelper {
    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param context
     *            Context to get resources and device specific display metrics
     * @param dips
     *            A value in dp (density independent pixels) unit. Which we need
     *            to convert into pixels
     * @return A float value to represent px equivalent to dp depending on
     *         device density
     */
    public static float convertDipToPixels(Context context, float dips) {
        // applyDimension multiplies dips by the display density, e.g. 16 dp at density 2.0 gives
        // 32 px. Context must not be null.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
        return px;
    }
}
