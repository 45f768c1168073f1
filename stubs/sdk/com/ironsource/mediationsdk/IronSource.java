/*
 * Stand-in for the IronSource mediation SDK (an ad service, not served by Maven Central). It
 * holds no ads: an interstitial load reports failure to the listener, a show of an interstitial
 * that is not ready reports a failed show, and a banner stays empty, so the app goes on without
 * an ad.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    /** The app key of the last init call. */
    public static String appKey;
    private static InterstitialListener interstitialListener;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        handler.post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed("No ads to show");
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        handler.post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdShowFailed("No ads to show");
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity) {
        return new IronSourceBannerLayout(activity);
    }

    /**
     * Loads nothing, unlike IronSource, which fills the banner with an ad.
     */
    public static void loadBanner(IronSourceBannerLayout banner) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
