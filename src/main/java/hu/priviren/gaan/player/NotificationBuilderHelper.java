/*
 * Returns V21Builder on Lollipop (API 21) and later, otherwise the support-library-backed
 * V20Builder.
 */
package hu.priviren.gaan.player;

import android.content.Context;
import android.os.Build;

public class NotificationBuilderHelper {

    public static NotificationBuilder makeBuilder(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                new V21Builder(context) : new V20Builder(context);
    }
}
