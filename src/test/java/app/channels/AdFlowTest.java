/*
 * Robolectric tests that drive MainActivity and SplashActivity against a local server fed from
 * stubs/data. They check which activity a row's infoButton opens, which ad rules lead to a
 * Facebook load, which banner each ad type adds, which start-up interstitial runs, and when the
 * splash sets up the ad SDKs again. The ad manager, the repository lists, BackStackHelper and
 * IronSource.appKey are static. Each test resets them first, so that no state leaks from one test
 * into the next.
 */
package app.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Article;
import app.stations.InterstitialProceedListener;

import com.cyvara.russia.BackStackHelper;
import com.cyvara.russia.FullScreenActivity;
import com.cyvara.russia.MainActivity;
import com.cyvara.russia.R;
import com.cyvara.russia.SplashActivity;
import com.facebook.ads.AdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** A station opens through the ad flow; banners, start-up interstitial, ad set-up. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
    /**
     * The singleton itself, so fields set here are the ones the app reads.
     */
    private final InterstitialAdManager ads = InterstitialAdManager.getInstance();
    private StandInServer server;

    @Before
    public void reset() throws Exception {
        // Each test gets a fresh server, and stop shuts it down in @After.
        server = AppHost.startServer(new File("stubs/data"));
        // Static state outlives a test, so the listener, counters and ad start clean.
        ads.listener = null;
        ads.lastShownAt = 0;
        ads.loadAttempts = 0;
        ads.facebookInterstitial = null;
        ChannelRepository r = ChannelRepository.instance;
        // Empties every cached list, so no test sees rows loaded by an earlier one.
        for (List<?> l : List.of(r.channels, r.primaryChannels, r.secondaryChannels, r.favouriteChannels, r.otherChannels)) {
            l.clear();
        }
        BackStackHelper.activity = null;
        // splashSetsTheAdsUpAgainWhenTheAdTypeChanges expects null before its first splash.
        IronSource.appKey = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Clicks the infoButton of the row at position; what the app opened at once. */
    private static Intent open(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.stationsList);
        // A row's view holder exists only once it is laid out, so scroll there and wait up to 5000
        // ms for it.
        list.scrollToPosition(position);
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.infoButton).performClick();
        // Null if the click started no activity; the other tests' assertNotNull relies on this.
        return shadowOf(main).getNextStartedActivity();
    }

    private static MainActivity main(int adType, boolean showAds) {
        // Stored before the activity is built, so MainActivity reads these values at creation.
        Prefs.prefs.edit().putInt("keyAdType", adType).putBoolean("keyShowAds", showAds).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper, so start-up work is done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void infoButtonOpensThePlayerOrTheAdLink() {
        MainActivity main = AppHost.launch().get();
        // Row 2 holds a channel, which opens the player with the Article as an extra.
        Intent player = open(main, 2);
        assertEquals(FullScreenActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Утренний Экран", ((Article) player.getSerializableExtra("current_station")).name);
        // Row 0 holds an ad entry, whose web link opens as a VIEW intent.
        Intent ad = open(main, 0);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://example.com/app-one", ad.getDataString());
    }

    /** Ad type 1 makes "no ad asked for" visible: loadAttempts counts the Facebook loads. */
    @Test
    public void eachAdRuleEndsInThePlayer() {
        MainActivity main = AppHost.launch().get();
        // With ads off, opening a station starts no Facebook load.
        Prefs.prefs.edit().putInt("keyAdType", 1).putBoolean("keyShowAds", false).commit();
        assertNotNull(open(main, 2));
        assertEquals(0, ads.loadAttempts);
        Prefs.prefs.edit().putBoolean("keyShowAds", true).commit();
        // Shown 10 s ago, inside the 60 s interval, so no load yet.
        ads.lastShownAt = System.currentTimeMillis() - 10000; // the config's interval is 60 s
        assertNotNull(open(main, 2));
        assertEquals(0, ads.loadAttempts);
        // 10000 + 51000 puts the last display 61 s back, past 60 s, so one load starts.
        ads.lastShownAt -= 51000;
        assertNotNull(open(main, 2));
        assertEquals(1, ads.loadAttempts);
        assertNotNull(ads.facebookInterstitial);
        // With 15 earlier attempts, opening again starts no further load, and the player still
        // opens.
        ads.loadAttempts = 15;
        assertNotNull(open(main, 2));
        assertEquals(15, ads.loadAttempts);
        // Ad type 2 still lets the player open.
        Prefs.prefs.edit().putInt("keyAdType", 2).commit();
        assertNotNull(open(main, 2));
    }

    private static View banner(int adType) {
        LinearLayout container = main(adType, true).bannerContainer;
        // Exactly one banner view per MainActivity when ads are on.
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    @Test
    public void bannerFollowsTheAdType() {
        assertTrue(banner(0) instanceof IronSourceBannerLayout);
        assertTrue(banner(1) instanceof AdView);
        assertTrue(banner(2) instanceof IronSourceBannerLayout);
        // With ads off, no banner is added.
        assertEquals(0, main(0, false).bannerContainer.getChildCount());
    }

    @Test
    public void startUpInterstitialFollowsTheAdType() {
        for (int adType = 0; adType < 3; adType++) {
            // An array so the anonymous listener can write to it.
            boolean[] loadFailed = {false};
            // A null adapter is enough, since onProceed is overridden and never reads it.
            ads.listener = new InterstitialProceedListener(null) {
                @Override
                public void onProceed() {
                    loadFailed[0] = true;
                }
            };
            // Reset for each ad type, so the next check sees only this start-up's Facebook ad.
            ads.facebookInterstitial = null;
            main(adType, true);
            // Only ad type 0 gets IronSource's load failure, which runs proceedWithoutAd and so
            // this listener.
            assertEquals(adType == 0, loadFailed[0]); // IronSource answered a load
            assertEquals(adType == 1, ads.facebookInterstitial != null); // a Facebook ad to show
        }
    }

    @Test
    public void splashSetsTheAdsUpAgainWhenTheAdTypeChanges() {
        SplashActivity splash = AppHost.startSplash().get();
        assertNull(IronSource.appKey); // the config's ad type 0 is the stored one
        // A stored type that differs from the config's makes the next splash call initAds with the
        // config's app key.
        Prefs.prefs.edit().putInt("keyAdType", 1).commit();
        splash = AppHost.startSplash().get();
        assertEquals("sample-app-key-0001", IronSource.appKey);
        IronSource.appKey = null;
        // With KEY_INIT_FB_ADFS false, initAds skips IronSource.init, so appKey stays null.
        Prefs.prefs.edit().putBoolean("KEY_INIT_FB_ADFS", false).commit();
        Prefs.initAds(splash);
        assertNull(IronSource.appKey);
    }
}
