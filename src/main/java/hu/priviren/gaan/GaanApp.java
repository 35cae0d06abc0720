/*
 * Runs once per process at start-up to fill shared state: a persisted client id, the screen and
 * player-image widths in static fields, the global image loader and the analytics tracker
 * singleton. getAppName is a separate helper that reads the app's label from the package manager.
 */
package hu.priviren.gaan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import hu.priviren.gaan.fragment.SettingsFragment;

import java.util.UUID;

public class GaanApp extends Application{
    /**
     * These static fields are set in onCreate and hold 0 or null until it has run.
     */
    public static int screenWidth;
    public static int playerImageWidth;

    final String CLIENT_UID = "client_uid";
    public static String clientUID;


    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPreferences = SettingsFragment.getDefaultSharedPreferences(this.getApplicationContext());

        // The id is kept in the settings preferences, so it survives restarts; a new one is made
        // only on first launch or after the key is cleared.
        clientUID = sharedPreferences.getString(CLIENT_UID,null);

        if(clientUID==null){
            clientUID = "android_"+UUID.randomUUID().toString();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CLIENT_UID,clientUID);
            // commit writes synchronously, so the id is stored before start-up continues.
            editor.commit();
        }


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;

        // getDimension converts the resource to pixels and the cast drops the fraction, e.g.
        // 120.75 becomes 120.
        playerImageWidth = (int)getResources().getDimension(R.dimen.playerImageWidth);

        initImageLoader();

        GoogleTracker.getInsance(this);

    }

    private void initImageLoader() {

        ImageLoader imageLoader = ImageLoader.getInstance();

        DisplayImageOptions defaultOptions = GaanImageLoading.getDefaultOptions();

        // Ten loader threads at one below normal priority; LIFO serves the most recently requested
        // image first. The memory cache holds about 2 MB (2*1024*1024 bytes), and disk entries in
        // the cache directory expire after 7200 seconds, two hours.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(10)
                .threadPriority(Thread.NORM_PRIORITY-1)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .diskCache(new LimitedAgeDiskCache(getCacheDir(), 60*60*2))
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // Initialize ImageLoader with configuration.
        imageLoader.init(config);
    }

    public static String getAppName(Context context){

        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // A failed package lookup leaves applicationInfo null, so the label falls back to an empty
        // string.
        final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");

        return applicationName;
    }
}
