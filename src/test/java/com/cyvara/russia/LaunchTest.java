/*
 * Checks what the splash screen does at startup. It reads a country from a geo lookup and settings
 * from a remote config, stores them in Prefs and KeyStore preferences, counts launches, and then
 * opens MainActivity or offers a retry. Each test serves a temporary folder with a copy of geo.txt
 * and config.json. The config text is kept in sample so that tests can rewrite config.json by
 * string replacement before the splash starts.
 */
package com.cyvara.russia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.channels.ApiConfig;
import app.channels.ChannelRepository;
import app.channels.KeyStore;
import app.channels.Prefs;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

/** The launch screen: what it stores from the geo lookup and the config, and when it goes on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private Path config;
    private String sample;

    @Before
    public void startServer() throws Exception {
        File data = tmp.getRoot();
        // The original config text is read once per test; config() overwrites the served file, and
        // sample restores it.
        sample = new String(Files.readAllBytes(new File("stubs/data/config.json").toPath()), "UTF-8");
        config = data.toPath().resolve("config.json");
        Files.copy(new File("stubs/data/geo.txt").toPath(), data.toPath().resolve("geo.txt"));
        Files.write(config, sample.getBytes("UTF-8"));
        server = AppHost.startServer(data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void config(String text) throws Exception {
        Files.write(config, text.getBytes("UTF-8"));
    }

    @Test
    public void launchStoresGeoAndConfigThenOpensTheMainScreen() {
        SplashActivity splash = AppHost.startSplash().get();
        AppHost.follow(splash, MainActivity.class);
        SharedPreferences p = Prefs.prefs;
        assertEquals("RU", p.getString("countryCode", null));
        // The config holds {{base}}/channels.json; the stored router is the server's own URL for
        // that file.
        assertEquals(server.url("channels.json"), p.getString("mainRouter", null));
        assertEquals(0, p.getInt("keyAdType", -1));
        assertTrue(p.getString("adsJSONArray", "").contains("9002"));
        assertEquals("sample-app-key-0001", KeyStore.prefs.getString("isAppKey", null));
        // The first start counts as 1.
        assertEquals(1, p.getLong("app_launch_count", 0));
    }

    @Test
    public void adTypeFrom3AndEmptyKeysKeepTheStoredOnesAndAllOkSavesAA() throws Exception {
        Prefs.prefs.edit().putInt("keyAdType", 2).commit();
        KeyStore.prefs.edit().putString("isAppKey", "old").commit();
        // adType 3 and an empty app key are both rejected, so the values stored beforehand (2 and
        // "old") must survive. all-ok true is switched on at the same time.
        config(sample.replace("\"adType\": 0", "\"adType\": 3").replace("sample-app-key-0001", "")
                .replace("\"all-ok\": false", "\"all-ok\": true"));
        AppHost.follow(AppHost.startSplash().get(), MainActivity.class);
        assertEquals(2, Prefs.prefs.getInt("keyAdType", -1));
        assertEquals("old", KeyStore.prefs.getString("isAppKey", null));
        // With all-ok true the country becomes "AA", stored both as the country code and as
        // configString.
        assertEquals("AA", Prefs.getCountryCode());
        assertEquals("AA", Prefs.prefs.getString("configString", null));
    }

    @Test
    public void secondGeoAddressAnswersElseZZAndEachStartIsCounted() {
        // Points the first geo address at a path the server does not have; the second address
        // still answers RU.
        ApiConfig.GEO_URL = server.url("nogeo");
        AppHost.follow(AppHost.startSplash().get(), MainActivity.class);
        assertEquals("RU", Prefs.getCountryCode());
        List<String[]> asked = server.requests();
        // The first three requests join to this string: the missing path is asked twice before the
        // working geo path is asked.
        assertEquals("/nogeo/nogeo/geo", asked.get(0)[0] + asked.get(1)[0] + asked.get(2)[0]);

        // With both geo addresses missing, the country falls back to "ZZ". This is the test's
        // second start, so the launch counter is 2.
        ApiConfig.SWIFT_GEO_URL = server.url("nogeo");
        AppHost.follow(AppHost.startSplash().get(), MainActivity.class);
        assertEquals("ZZ", Prefs.getCountryCode());
        assertEquals(2, Prefs.prefs.getLong("app_launch_count", 0));
    }

    @Test
    public void emptyConfigOffersRetryAndTryAgainGoesOn() throws Exception {
        // An empty config object keeps the splash open with a retry button and a toast, and starts
        // no activity.
        config("{}");
        SplashActivity splash = AppHost.startSplash().get();
        assertEquals(View.VISIBLE, splash.retryButton.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Try Again"));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Restores the valid config before retrying. The splash then finishes within 20 s and
        // MainActivity follows.
        config(sample);
        splash.retryButton.performClick();
        AppHost.waitUntil(splash::isFinishing, 20000);
        AppHost.follow(splash, MainActivity.class);
    }

    @Test
    public void silentServersTimeOutInsteadOfHangingTheLaunch() throws Exception {
        // The socket accepts connections but never reads or replies, so both fetches hang until
        // their own timeouts. They run in parallel on two threads, must both finish within 30 s,
        // and each returns null.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            ApiConfig.REMOTE_CONFIG_URL = ApiConfig.GEO_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            Context app = RuntimeEnvironment.getApplication();
            ExecutorService both = Executors.newFixedThreadPool(2);
            Future<JSONObject> config = both.submit(() -> ChannelRepository.instance.fetchRemoteConfig(app));
            Future<String> country = both.submit(() -> ChannelRepository.instance.fetchCountryCode(false, app));
            AppHost.waitUntil(() -> config.isDone() && country.isDone(), 30000);
            assertNull(config.get());
            assertNull(country.get());
        }
    }
}
