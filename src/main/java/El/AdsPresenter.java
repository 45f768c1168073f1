package El;

import app.channels.InterstitialAdManager;

/**
 * Shows the Facebook interstitial that InterstitialAdManager has loaded.
 */
public class AdsPresenter {
    /**
     * InterstitialAdManager.show calls this only after checking that the ad is loaded and not
     * invalidated.
     */
    public static void show() {
        InterstitialAdManager.getInstance().facebookInterstitial.show();
    }
}
