/*
 * Stand-in for the IronSource interstitial listener type: the calls the stand-in SDK makes.
 */
package com.ironsource.mediationsdk.sdk;

public interface InterstitialListener {
    void onInterstitialAdReady();

    /**
     * Takes a String here; IronSource passes an IronSourceError.
     */
    void onInterstitialAdLoadFailed(String error);

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(String error);

    void onInterstitialAdClosed();
}
