package app.channels;

import android.content.Context;

import java.util.Arrays;

/**
 * Reads the network settings that SplashActivity stored from the remote config.
 */
public class NetworkUtils {
    /**
     * This is used only when the stored config has no defaultAgent.
     */
    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Android 11; Mobile; rv:86.0) Gecko/86.0 Firefox/86.0";

    public static String getStationsUrl() {
        return Prefs.prefs.getString("mainRouter", "");
    }

    public static String getUserAgent() {
        return Prefs.prefs.getString("defaultAgent", DEFAULT_USER_AGENT);
    }

    public static boolean isAllChannelsEnabled() {
        return Prefs.prefs.getBoolean("KEY_IS_SAFE", false);
    }

    /**
     * True when the saved country code is not one of the comma-separated safe countries.
     */
    public static boolean isFilterRequired(Context context) {
        // The parts are not trimmed. With "AA,BB", the code "BB" matches, but "AA, BB" would store
        // " BB" and miss it.
        String[] safeCountries = Prefs.prefs.getString("safeCountriesString", "").split(",");
        return !Arrays.asList(safeCountries).contains(Prefs.getCountryCode());
    }
}
