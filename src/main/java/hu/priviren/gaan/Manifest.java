/*
 * Permission name constants: a platform media-control permission and the app package's own
 * C2D_MESSAGE permission.
 */
package hu.priviren.gaan;

public final class Manifest {
    public static final class permission {

        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
        public static final String C2D_MESSAGE = "hu.priviren.gaan.permission.C2D_MESSAGE";
    }
}
