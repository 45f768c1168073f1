package app.channels;

import android.content.SharedPreferences;

/**
 * Second store, for the ad keys ("isAppKey", "fbInterstitialKey", "fbBannerKey") that
 * SplashActivity takes from the remote config.
 */
public class KeyStore {
    /**
     * App.onCreate sets this. It is null until then, so ad code must run after that.
     */
    public static SharedPreferences prefs;
}
