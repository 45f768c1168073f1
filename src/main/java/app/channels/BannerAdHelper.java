/*
 * Adds one banner view to the given container and starts its load: an IronSource banner layout, or
 * a Facebook AdView made with the fbBannerKey from KeyStore.
 */
package app.channels;

import android.app.Activity;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

/**
 * Puts the banner of the stored ad type into MainActivity's banner container.
 */
public class BannerAdHelper {
    /**
     * One shared instance for all callers.
     */
    public static final BannerAdHelper instance = new BannerAdHelper();

    public Activity activity;
    public LinearLayout container;

    public void loadPrimaryBanner(Activity activity, LinearLayout container) {
        IronSourceBannerLayout banner = IronSource.createBanner(activity);
        // The view is added to the container before its load starts.
        container.addView(banner);
        IronSource.loadBanner(banner);
    }

    public void loadSecondaryBanner(Activity activity, LinearLayout container) {
        // An empty key is used when KeyStore holds no fbBannerKey.
        AdView adView = new AdView(activity, KeyStore.prefs.getString("fbBannerKey", ""), AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }
}
