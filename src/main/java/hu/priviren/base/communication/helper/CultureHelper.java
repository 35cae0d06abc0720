package hu.priviren.base.communication.helper;

import java.util.Locale;

/**
 * Reports only the language code of the JVM default locale, without country.
 */
public class CultureHelper {

    /**
     * Get the current culture as a string
     *
     * @return String representation of current culture
     */
    public static String getCurrentCulture() {

        return Locale.getDefault().getLanguage();
    }
}
