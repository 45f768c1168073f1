/*
 * Runs full-screen ads from two SDKs for one pending step. show asks for the Facebook ad, and
 * showDefaultInterstitial asks for the IronSource one. Every load failure, show failure, close,
 * dismissal or error from either SDK calls proceedWithoutAd. That method clears listener before
 * calling it, so each listener that is set runs at most once. Both SDKs record the time of a
 * display in lastShownAt, while load success only logs.
 */
package app.channels;

import android.app.Activity;
import android.util.Log;

import app.stations.InterstitialProceedListener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Runs the interstitial shown before a station opens. Whatever the ad does (shown and closed,
 * failed, or none to show) ends in proceedWithoutAd, which hands control to listener once.
 */
public class InterstitialAdManager implements InterstitialListener, InterstitialAdListener {
    /**
     * The single shared instance; AdsPresenter reaches facebookInterstitial through it.
     */
    public static final InterstitialAdManager instance = new InterstitialAdManager();

    public Activity activity;
    /**
     * One-shot target: proceedWithoutAd sets it to null before calling it.
     */
    public InterstitialProceedListener listener;
    /**
     * Epoch milliseconds of the last display from either SDK; 0 until the first.
     */
    public long lastShownAt = 0L;
    /**
     * Counts Facebook load starts; nothing in this class resets it.
     */
    public int loadAttempts = 0;
    /**
     * Null until the first Facebook load; each load replaces it.
     */
    public InterstitialAd facebookInterstitial;

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public void load() {
        IronSource.loadInterstitial();
    }

    /**
     * Shows the loaded Facebook interstitial, or asks for one when none is ready.
     */
    public void show(Activity activity) {
        this.activity = activity;
        // All three checks must pass. A loaded ad that the SDK has since invalidated is loaded
        // again rather than shown.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
            El.AdsPresenter.show();
        } else {
            // This path only starts a load; onAdLoaded then just logs.
            loadFacebookInterstitial(activity);
        }
    }

    public void showDefaultInterstitial() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            // With no IronSource ad ready, the pending step runs at once.
            proceedWithoutAd();
        }
    }

    public void loadFacebookInterstitial(Activity activity) {
        loadAttempts++;
        // A new ad object on each call, with this class as its listener; the key is empty when
        // none is stored.
        facebookInterstitial = new InterstitialAd(activity, KeyStore.prefs.getString("fbInterstitialKey", ""));
        facebookInterstitial.setAdListener(this);
        facebookInterstitial.loadAd();
    }

    public void proceedWithoutAd() {
        // Read and clear before calling. Any callback fired during or after onProceed finds null,
        // so the step cannot run twice.
        InterstitialProceedListener proceed = listener;
        listener = null;
        if (proceed != null) {
            proceed.onProceed();
        }
    }

    @Override
    public void onInterstitialAdReady() {
        Log.i("InterstitialAdManager", "IronSource interstitial ready");
    }

    @Override
    public void onInterstitialAdLoadFailed(String error) {
        // A failed load ends the ad flow the same way as a close.
        proceedWithoutAd();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        // Stamps the display time for IronSource, as onInterstitialDisplayed does for Facebook.
        lastShownAt = System.currentTimeMillis();
    }

    @Override
    public void onInterstitialAdShowFailed(String error) {
        proceedWithoutAd();
    }

    @Override
    public void onInterstitialAdClosed() {
        proceedWithoutAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        lastShownAt = System.currentTimeMillis();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        proceedWithoutAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Any Facebook error, at load or at show, lets the pending step go on.
        proceedWithoutAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.i("InterstitialAdManager", "Facebook interstitial loaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.i("InterstitialAdManager", "Facebook interstitial clicked");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.i("InterstitialAdManager", "Facebook interstitial impression");
    }
}
