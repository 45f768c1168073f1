/*
 * Exercises the station list of MainActivity: ad and channel rows, country filtering of the
 * catalogue, categories, favourite hearts, load failures and the channel info screen with its
 * programme guide. Each test serves a copy of stubs/data from a temporary folder, so edit and
 * direct file writes change only that copy before the app is launched. The shared
 * ChannelRepository.instance list is emptied first, because its contents carry over from test to
 * test. The helpers read rows straight from the RecyclerView's StationsAdapter, wait for view
 * holders and for bitmaps loaded by Glide, and sample one pixel to tell which logo was drawn.
 */
package app.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.ChannelRepository;
import app.channels.ProgramInfoListener;
import app.model.Article;
import app.model.Category;
import app.stations.StationsAdapter;

import com.cyvara.russia.MainActivity;
import com.cyvara.russia.R;
import com.google.android.material.button.MaterialButton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

/** The station list, categories, favourites and the channel info screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2500dp") // every row laid out, so each logo loads
public class StationListTest {
    /**
     * Opaque ARGB colours expected at the sampled logo pixel. RED is a channel's own logo; ART is
     * the bundled default art, which also appears when a row has no logo or its file is missing.
     */
    static final int RED = 0xFFC81E28, ART = 0xFF90A4AE;
    /**
     * Channel ids in list order with the ad rows left out. Adapter positions 0 and 1 are ads, so
     * position 2 is 519, position 8 is 577 and position 9 is 900.
     */
    static final List<String> ALL = asList("519", "765", "556", "680", "659", "534", "577", "900");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Path data;
    StandInServer server;

    /** Serves a copy of stubs/data, for variants. */
    @Before
    public void serve() throws Exception {
        // Emptied before each launch so that failureShown can count exactly the channels loaded in
        // its own test.
        ChannelRepository.instance.channels = new ArrayList<>();
        data = tmp.getRoot().toPath();
        server = AppHost.startServerOnCopy(data.toFile());
    }

    @After
    public void stop() {
        server.stop();
    }

    void edit(String file, String from, String to) throws Exception {
        AppHost.edit(data.toFile(), file, from, to);
    }

    static List<Article> rows(MainActivity main) {
        // This is the adapter's own list, so changing an Article in it changes the row the app
        // acts on, as the last test does.
        return ((StationsAdapter) ((RecyclerView) main.findViewById(R.id.stationsList)).getAdapter()).stations;
    }

    static List<String> ids(MainActivity main) {
        // Ad rows are filtered out, so indexes in this list run two behind adapter positions.
        return rows(main).stream().filter(a -> a.category != Category.ADS).map(a -> a.id).collect(Collectors.toList());
    }

    static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.stationsList);
        // A view holder exists only once its row is laid out. The tall screen qualifier lays out
        // every row, and the wait allows up to 5 s for it.
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The colour of the logo Glide put in. */
    static int logo(View view, int id) {
        ImageView logo = view.findViewById(id);
        // Glide sets the drawable asynchronously. The wait, up to 5 s, ends once a BitmapDrawable
        // is present, which holds for both the downloaded logos and the default art. The pixel at
        // (20, 20) then identifies which one it is.
        AppHost.waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable, 5000);
        return ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(20, 20);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void listShowsAdRowsThenChannelsWithTheirLogos() throws Exception {
        MainActivity main = AppHost.launch().get();
        assertEquals(ALL, ids(main));
        View ad = row(main, 0);
        assertEquals("Образец рекламной строки", text(ad.findViewById(R.id.subtitle)));
        // Ad rows hide the show image card that channel rows carry.
        assertEquals(View.GONE, ad.findViewById(R.id.showImageCard).getVisibility());
        assertEquals("Утренний Экран", text(row(main, 2).findViewById(R.id.title)));
        assertEquals(RED, logo(row(main, 2), R.id.logo));
        assertEquals(ART, logo(row(main, 8), R.id.logo)); // "default_art": a bundled drawable
    }

    @Test
    public void catalogueFilterAndRowDefaults() throws Exception {
        // Drops RU from the config's country list and puts two channels at the head of the
        // catalogue: 901 with only an id, and 902 with a logo path the server lacks and a stream
        // of "s".
        edit("config.json", "\"RU,BY,KZ\"", "\"BY,KZ\"");
        edit("channels.json", "\"channels\": [", "\"channels\": [{\"id\": \"901\"},"
                + "{\"id\": \"902\", \"logo\": \"{{base}}/logos/none.png\", \"stream\": \"s\"},");
        MainActivity main = AppHost.launch().get();
        // RU is no longer safe and KEY_IS_SAFE is false: the filtered ids are dropped.
        assertEquals(asList("901", "902", "519", "765", "577", "900"), ids(main));
        Article bare = rows(main).get(2);
        // Missing fields default to an empty name and stream, a logoUrl of "logo" and isLink
        // false.
        assertEquals(asList("", "logo", "", false), asList(bare.name, bare.logoUrl, bare.streamUrl, bare.isLink));
        assertEquals("s", rows(main).get(3).streamUrl);
        // Position 2 is now 901 with no logo and position 3 is 902 with a missing file; both show
        // the default art.
        assertEquals(ART, logo(row(main, 2), R.id.logo));
        assertEquals(ART, logo(row(main, 3), R.id.logo));

        // KEY_IS_SAFE true keeps every channel, whatever the country.
        edit("config.json", "\"isSafeNewLogs\": false", "\"isSafeNewLogs\": true");
        // All 8 stub channels plus the 2 added give 10. The relaunch reads the edited config.
        assertEquals(10, ids(AppHost.launch().get()).size());
    }

    @Test
    public void channelServerFailureIsToldAndListStays() throws Exception {
        // A first, successful launch fills ChannelRepository with the 8 stub channels. Later
        // failures must leave these in place.
        AppHost.launch();
        // With the "channels" key renamed, the response no longer parses, and the toast ends in
        // "Parse error".
        edit("channels.json", "\"channels\"", "\"stations\"");
        failureShown("Parse error");
        // Starting on port 0 takes a free port, and stopping the server leaves a URL nothing
        // listens on, which gives "Network error".
        StandInServer down = StandInServer.start(data.toFile(), 0);
        down.stop();
        edit("config.json", "{{base}}/channels.json", down.url("channels.json"));
        failureShown("Network error");
    }

    void failureShown(String why) {
        // Goes through the splash screen to MainActivity, so the channel list is fetched again
        // from the edited files.
        MainActivity main = AppHost.follow(AppHost.startSplash().get(), MainActivity.class).get();
        // The expected toast is the stations_error string, a space and the reason.
        String told = main.getString(R.string.stations_error) + " " + why;
        AppHost.waitUntil(() -> told.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The list stays empty while the repository still holds the 8 channels from the first
        // launch.
        assertEquals(0, AppHost.stationCount(main));
        assertEquals(8, ChannelRepository.instance.channels.size());
    }

    @Test
    public void categoriesShowTheirChannels() throws Exception {
        MainActivity main = AppHost.launch().get();
        // Hearts position 8 (577) and then position 2 (519). Favourites list them in that order,
        // not in catalogue order.
        heart(row(main, 8), true);
        heart(row(main, 2), true);
        main.findViewById(R.id.categoryPrimary).performClick();
        // Primary holds the first four channels and secondary the next three; 900 belongs to
        // neither.
        assertEquals(asList("519", "765", "556", "680"), ids(main));
        main.findViewById(R.id.categorySecondary).performClick();
        assertEquals(asList("659", "534", "577"), ids(main));
        main.findViewById(R.id.categoryFavourites).performClick();
        assertEquals(asList("577", "519"), ids(main));
        main.findViewById(R.id.categoryAll).performClick();
        assertEquals(ALL, ids(main));
    }

    /** The heart's icon, after a press if press. */
    static int heart(View row, boolean press) {
        MaterialButton heart = row.findViewById(R.id.favoriteButton);
        if (press) heart.performClick();
        // getCreatedFromResId tells which drawable resource the icon came from: filled once
        // hearted, outline once removed.
        return shadowOf(heart.getIcon()).getCreatedFromResId();
    }

    @Test
    public void heartAddsAndRemovesAFavouriteThatSurvivesARestart() throws Exception {
        assertEquals(R.drawable.ic_fill_heart, heart(row(AppHost.launch().get(), 2), true));
        assertEquals("Утренний Экран добавлен в избранное", ShadowToast.getTextOfLatestToast());

        // A fresh launch still shows the filled heart, so the favourite was stored. Pressing it
        // again removes it and shows the removal toast.
        View row = row(AppHost.launch().get(), 2);
        assertEquals(R.drawable.ic_fill_heart, heart(row, false));
        assertEquals(R.drawable.ic_baseline_favorite_24, heart(row, true));
        assertEquals("Утренний Экран удалён из избранного", ShadowToast.getTextOfLatestToast());
    }

    static ChannelInfoFragment info(MainActivity main) {
        // Runs the pending fragment transaction so the info fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (ChannelInfoFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelInfoFragment");
    }

    @Test
    public void rowOpensChannelInfoWithItsGuideOrTheFallback() throws Exception {
        // Seconds and nanos are zeroed so that LocalTime.toString gives the hours:minutes form.
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        // Each entry is the tail of one guide item for 519: one that started 3 hours ago and one
        // that starts 210 minutes from now.
        String[] day = {now.minusHours(3) + "\", \"title\": \"Сейчас\"}", now.plusMinutes(210) + "\", \"title\": \"Далее\"}"};
        java.util.Arrays.sort(day); // starts in order, across midnight too
        // Writes {"519": [{start, title}, {start, title}]} to schedule.json by string
        // concatenation.
        Files.write(data.resolve("schedule.json"), ("{\"519\": [{\"start\": \"" + day[0] + ", {\"start\": \"" + day[1] + "]}").getBytes("UTF-8"));
        MainActivity main = AppHost.launch().get();

        row(main, 2).performClick();
        ChannelInfoFragment info = info(main);
        AppHost.waitUntil(() -> text(info.statusText).equals("Далее"), 10000);
        assertEquals("Сейчас", text(info.programTitleText));
        // The next item starts about 3 h 30 min ahead. Only the prefix is checked, because the
        // minute count depends on how much time has passed.
        assertTrue(text(info.timeText).startsWith("Starts in 3 hour & "));
        assertEquals(View.GONE, info.loadingIndicator.getVisibility());
        assertEquals("Утренний Экран Channel", text(info.channelNameText));
        assertEquals("For more information please visit channel's website.", text(info.descriptionText));
        assertEquals(RED, logo(info.getView(), R.id.channelLogo));
        info.closeButton.performClick();
        AppHost.waitUntil(() -> info(main) == null, 5000);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("StationsFragment").isVisible());

        // Position 9 is channel 900.
        row(main, 9).performClick(); // 900 has no guide
        ChannelInfoFragment other = info(main);
        AppHost.waitUntil(() -> text(other.statusText).equals("---"), 10000);
        // Without a guide the status shows "---" and the title falls back to categoryNames[9], the
        // same number as the row clicked.
        assertEquals(other.categoryNames[9], text(other.programTitleText));
        // Feeding JSON straight into a ProgramInfoListener bound to the open info fragment checks
        // the time formatting without the server.
        ProgramInfoListener guide = new ProgramInfoListener(null, new PlayerFragment(other, 9, 0, null));
        // 3725.9 s is 62 whole minutes, shown as 1 hour and 2 minutes; the fraction and the
        // remaining 5 s are dropped. The status is cleared to "".
        guide.onResponse(new JSONObject("{\"current_programm\": \"A\", \"time_start_next_programm\": 3725.9}"));
        assertEquals(asList("A", "", "Starts in 1 hour & 2 minutes"),
                asList(text(other.programTitleText), text(other.statusText), text(other.timeText)));
        guide.onResponse(new JSONObject("{\"time_start_next_programm\": 3599}"));
        // 3599 s is 59 minutes and 59 seconds, under an hour, so the hour part is left out.
        assertEquals("Starts in 59 minutes", text(other.timeText));
    }

    /** Opens the info screen of a row and closes it at once, before anything can arrive. */
    static void openAndClose(MainActivity main, int position) {
        row(main, position).performClick();
        FragmentManager fragments = main.getSupportFragmentManager();
        // executePendingTransactions adds and removes the fragment without idling the looper, so
        // the screen closes before any delayed work or guide response is handled.
        fragments.executePendingTransactions();
        ((ChannelInfoFragment) fragments.findFragmentByTag("ChannelInfoFragment")).closeButton.performClick();
        fragments.executePendingTransactions();
        assertNull(fragments.findFragmentByTag("ChannelInfoFragment"));
    }

    @Test
    public void closingTheInfoScreenBeforeItsGuideIsHarmless() throws Exception {
        MainActivity main = AppHost.launch().get();
        openAndClose(main, 2);
        // Waits until the guide request for 519 reaches the server, then lets 500 ms of real time
        // pass so its response arrives after the screen is gone. The test passes if nothing
        // throws.
        AppHost.waitUntil(() -> server.requests().stream().anyMatch(r -> r[0].equals("/epg/519")), 5000);
        long settled = System.currentTimeMillis() + 500;
        AppHost.waitUntil(() -> System.currentTimeMillis() > settled, 5000);

        // An OTHERS channel fills its title 400 ms after opening, without a guide.
        rows(main).get(2).category = Category.OTHERS;
        // The adapter's row 2 has been switched to OTHERS in place, so this opening takes the path
        // that sets the title after 400 ms.
        openAndClose(main, 2);
        // Idling 500 ms runs that delayed title update after the fragment has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
