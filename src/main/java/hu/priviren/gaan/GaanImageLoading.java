/*
 * Holds one shared set of image display options: memory and disk caching, a 300 ms fade-in and
 * clearing the view before each load.
 */
package hu.priviren.gaan;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class GaanImageLoading {

    private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .resetViewBeforeLoading(true)
            .build();

    public static DisplayImageOptions.Builder createDisplayImageOptionsBuilder() {
        // The returned builder starts from the defaults, so callers change only what differs.
        return new DisplayImageOptions.Builder().cloneFrom(DEFAULT_OPTIONS);
    }

    public static DisplayImageOptions getDefaultOptions() {
        return DEFAULT_OPTIONS;
    }
}
