package app.channels;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's settings store. App opens it before any activity reads it; SplashActivity fills it
 * from the remote config.
 */
public class Prefs {
    /**
     * App.onCreate sets this. Every method here throws NullPointerException if it is called
     * earlier.
     */
    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * The stored ad type: 0 IronSource, 1 Facebook, 2 IronSource banner only.
     */
    public static int getAdProvider() {
        // This is stored as the plain ordinal (see EnumOrdinals). An unset value means IronSource.
        return prefs.getInt("keyAdType", 0);
    }

    public static boolean isAdsEnabled() {
        // Ads stay on unless the stored config switches them off.
        return prefs.getBoolean("keyShowAds", true);
    }

    /**
     * Sets up each ad SDK that the config switches on, with the keys in KeyStore.
     */
    public static void initAds(Activity activity) {
        // KEY_INIT_FB_ADFS gates the IronSource set-up and KEY_INIT_FB_ADS the Audience Network
        // one. Both default to on.
        if (prefs.getBoolean("KEY_INIT_FB_ADFS", true)) {
            IronSource.init(activity, KeyStore.prefs.getString("isAppKey", ""));
        }
        if (prefs.getBoolean("KEY_INIT_FB_ADS", true)) {
            AudienceNetworkAds.buildInitSettings(activity)
                    .withPlacementIds(Collections.singletonList(KeyStore.prefs.getString("fbInterstitialKey", "")))
                    .initialize();
        }
    }

    public static boolean isAppRaterEnabled() {
        return prefs.getBoolean("isAppRaterEnabled", true);
    }

    public static String getAgentPrefix() {
        return prefs.getString("othersAgent", "");
    }

    public static String getCountryCode() {
        return prefs.getString("countryCode", "");
    }

    public static void saveCountryCode(String countryCode) {
        // commit writes synchronously and returns only after the value is stored.
        prefs.edit().putString("countryCode", countryCode).commit();
    }

    public static void saveConfigString(String configString) {
        prefs.edit().putString("configString", configString).commit();
    }

    /**
     * The saved favourite ids, in the order they were added. A new list on each call.
     */
    public static ArrayList<String> getFavouriteIds() {
        ArrayList<String> ids = new ArrayList<>();
        try {
            // An unset key parses as an empty array, which gives an empty list.
            JSONArray saved = new JSONArray(prefs.getString("favouriteIds", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                ids.add(saved.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return ids;
    }

    public static void saveFavouriteIds(ArrayList<String> ids) {
        // This is stored as a JSON array of strings. The order and any duplicates are kept as
        // given.
        prefs.edit().putString("favouriteIds", new JSONArray(ids).toString()).commit();
    }
}
