/*
 * Drives FullScreenActivity, an ExoPlayer-based full-screen player. Each test starts it with an
 * Intent whose "current_station" extra is an Article whose stream URL points at HLS playlists on a
 * StandInServer serving stubs/data. Tests read the activity's public fields and the server's
 * request log, whose entries hold the path and then the user agent. They check the title, stream,
 * user agent, control timing, buttons, volume, picture-in-picture, error recovery, player choice,
 * new intents and cast handover. open keeps the ActivityController in a field so a test can
 * deliver later intents to the same activity.
 */
package com.cyvara.russia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import app.channels.Prefs;
import app.model.Article;
import app.model.Category;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

/** The full-screen player, opened with a station as the station list opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Two playlists on the server: the second serves as another station or as a web link.
     */
    private static final String STREAM = "/hls/stream.m3u8";
    private static final String HQ = "/hls/stream_hq.m3u8";
    private StandInServer server;
    private ActivityController<FullScreenActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Article station(String name, String description, Category category, String stream, String webLink) {
        // Only the name, web link, stream URL, description and category vary between stations; the
        // other constructor arguments are fixed.
        return new Article(name, webLink, "", server.url(stream), "1", "", description, false, category, "");
    }

    private FullScreenActivity open(Article station) {
        // setup() takes the activity through creation to a resumed, visible state, so playback
        // starts before open returns.
        controller = Robolectric.buildActivity(FullScreenActivity.class, intent(station)).setup();
        return controller.get();
    }

    private static Intent intent(Article station) {
        return new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("current_station", station);
    }

    private List<String[]> hits(String path) {
        return server.requests().stream().filter(r -> r[0].equals(path)).collect(Collectors.toList());
    }

    /** The user agent of the first request for path. */
    private String agentOf(String path) {
        // Waits up to 10 s for the player to request the path, then reads the user agent of that
        // first request.
        AppHost.waitUntil(() -> !hits(path).isEmpty(), 10000);
        return hits(path).get(0)[1];
    }

    private static String playing(FullScreenActivity activity) {
        return activity.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static void click(FullScreenActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void playsTheStationAsHls() {
        FullScreenActivity player = open(station("One", "", null, STREAM, ""));

        assertEquals("One", player.titleView.getText().toString());
        // With an empty description the subtitle falls back to the app name.
        assertEquals(player.getString(R.string.app_name), player.subtitleView.getText().toString());
        assertEquals(server.url(STREAM), playing(player));
        assertEquals(MimeTypes.APPLICATION_M3U8, player.player.getCurrentMediaItem().playbackProperties.mimeType);
        // Util.getUserAgent wraps the given name with app and library version details, so the
        // expected agent is built the same way from the default browser string.
        assertEquals(Util.getUserAgent(player, "Mozilla/5.0 (Android 11; Mobile; rv:86.0) Gecko/86.0 Firefox/86.0"), agentOf(STREAM));
        AppHost.waitUntil(() -> player.player.isPlaying(), 10000);
        // The loading indicator is hidden once playback is running.
        assertEquals(View.GONE, player.loadingIndicator.getVisibility());
        // No CastContext here: the route button stays hidden and playback is local.
        assertEquals(View.GONE, player.mediaRouteButton.getVisibility());
    }

    @Test
    public void userAgentIsTheStoredOneOrThePrefixAndTimeTokenForOthers() {
        // The stored agents replace the default; othersAgent keeps its trailing space.
        Prefs.prefs.edit().putString("defaultAgent", "StandIn/1.0").putString("othersAgent", "Others/1.0 ").commit();

        FullScreenActivity player = open(station("One", "News", null, STREAM, ""));
        assertEquals("News", player.subtitleView.getText().toString());
        assertEquals(Util.getUserAgent(player, "StandIn/1.0"), agentOf(STREAM));

        open(station("Two", "", Category.OTHERS, HQ, ""));
        String agent = agentOf(HQ);
        // For an OTHERS station the agent is othersAgent followed by a token. The pattern pins the
        // token's fixed parts, allows any 13 digits in between and permits trailing whitespace.
        assertTrue(agent, agent.matches("Others/1\\.0 0f313\\d{13}d3e8ff\"}\\s*"));
    }

    @Test
    public void tapShowsTheControlsThatHideAfterSixSecondsOrOnASecondTap() {
        FullScreenActivity player = open(station("One", "", null, STREAM, ""));
        assertTrue(player.controlsVisible);
        // Still visible at 5.9 s but hidden by 6.5 s, so the auto-hide delay falls between the
        // two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertTrue(player.controlsVisible);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(player.controlsVisible);
        assertEquals(View.GONE, player.controlsPrimary.getVisibility());

        // A tap on the controller shows both control groups again; a second tap hides them.
        click(player, R.id.exo_controller);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.controlsVisible);
        assertEquals(View.VISIBLE, player.controlsPrimary.getVisibility());
        assertEquals(View.VISIBLE, player.controlsSecondary.getVisibility());

        click(player, R.id.exo_controller);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.controlsVisible);
        assertEquals(View.GONE, player.controlsSecondary.getVisibility());
    }

    @Test
    public void buttonsPauseResizeRotateAndClose() {
        FullScreenActivity player = open(station("One", "", null, STREAM, ""));

        // The play/pause button toggles playWhenReady on and off.
        click(player, R.id.play_pause_button);
        assertFalse(player.player.getPlayWhenReady());
        click(player, R.id.play_pause_button);
        assertTrue(player.player.getPlayWhenReady());

        // Resizing cycles zoom, fit and a third mode, which is not checked; the third click leaves
        // the player in that mode.
        click(player, R.id.resize_button);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.playerView.getResizeMode());
        click(player, R.id.resize_button);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, player.playerView.getResizeMode());
        click(player, R.id.resize_button);

        click(player, R.id.orientation_button);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        // Going back to portrait also resets the resize mode to fit.
        click(player, R.id.orientation_button);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // Back in portrait the picture fits again.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, player.playerView.getResizeMode());

        // The left area closes the player.
        click(player, R.id.left_area);
        assertTrue(player.isFinishing());
    }

    @Test
    public void volumeBarSetsTheMusicVolumeAndTheSpeakerMutes() {
        FullScreenActivity player = open(station("One", "", null, STREAM, ""));
        AudioManager audio = player.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(player.volumeSeekBar).getOnSeekBarChangeListener();
        // Each pair is a seek bar percentage and the expected volumeState. The stream volume is
        // percentage times max divided by 100 with integer division; with a max of 15, 30 gives
        // 450 / 100 = 4.
        int[][] bands = {{30, 2}, {0, 3}, {80, 1}};
        for (int[] band : bands) {
            player.volumeSeekBar.setProgress(band[0]);
            // The shadow exposes the listener, so it is called directly with fromUser true, as a
            // drag would.
            drag.onProgressChanged(player.volumeSeekBar, band[0], true);
            assertEquals(band[0] * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(band[1], player.volumeState);
        }

        // The speaker icon mutes the player and sets state 3; a second tap restores full volume
        // and state 1.
        click(player, R.id.volume_icon);
        assertEquals(0f, player.player.getVolume(), 0f);
        assertEquals(3, player.volumeState);
        click(player, R.id.volume_icon);
        assertEquals(1f, player.player.getVolume(), 0f);
        assertEquals(1, player.volumeState);
    }

    @Test
    public void pipButtonNeedsTheSettingAndTheSystemFeature() {
        // Robolectric reports no picture-in-picture feature by default, so the button stays
        // hidden.
        assertEquals(View.GONE, open(station("One", "", null, STREAM, "")).pipButton.getVisibility());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        FullScreenActivity player = open(station("One", "", null, STREAM, ""));
        assertEquals(View.VISIBLE, player.pipButton.getVisibility());
        // Entering picture-in-picture also hides the controls.
        click(player, R.id.pip_button);
        assertTrue(player.isInPictureInPictureMode());
        assertFalse(player.controlsVisible);

        // Turning the setting off hides the button even when the feature is present.
        Prefs.prefs.edit().putBoolean("isPIPEnabled", false).commit();
        assertEquals(View.GONE, open(station("One", "", null, STREAM, "")).pipButton.getVisibility());
    }

    @Test
    public void failingStreamIsRebuiltFiveTimesThenTryAgainStartsIt() {
        // The config file is no playlist: each start fails at once.
        FullScreenActivity player = open(station("Bad", "", null, "config.json", ""));
        // Waits up to 20 s for the retry button. By then errorCount is 6, the first failure plus
        // five rebuilds, and the player has been released.
        AppHost.waitUntil(() -> player.retryButton.getVisibility() == View.VISIBLE, 20000);
        assertEquals(6, player.errorCount);
        assertNull(player.player);
        assertEquals(View.INVISIBLE, player.playerView.getVisibility());
        assertEquals(player.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());

        // seen holds the request count before the retry. Try Again clears the count, builds a new
        // player and requests the playlist again.
        int seen = hits("/config.json").size();
        click(player, R.id.retry_button);
        assertEquals(0, player.errorCount);
        assertEquals(View.GONE, player.retryButton.getVisibility());
        assertNotNull(player.player);
        AppHost.waitUntil(() -> hits("/config.json").size() > seen, 10000);
    }

    @Test
    public void fallingBehindTheLiveWindowRecoversWithoutCountingAnError() {
        FullScreenActivity player = open(station("One", "", null, STREAM, ""));
        SimpleExoPlayer exo = player.player;
        // The BehindLiveWindowException is nested inside two IOExceptions. It must still be
        // recognised, so the same player instance is kept and no error is counted.
        player.onPlayerError(ExoPlaybackException.createForSource(new IOException(new IOException(new BehindLiveWindowException()))));
        assertSame(exo, player.player);
        assertEquals(0, player.errorCount);
    }

    @Test
    public void playerChoicePlaysTheStreamOrTheWebLink() {
        // With a web link set, the ExoPlayer choice plays that link and the embedded choice goes
        // back to the station's stream.
        FullScreenActivity player = open(station("One", "", null, STREAM, server.url(HQ)));
        click(player, R.id.exoPlayerRadioButton);
        assertEquals(server.url(HQ), playing(player));
        assertEquals(player.getString(R.string.player_selected_exo), ShadowToast.getTextOfLatestToast());
        click(player, R.id.embeddedRadioButton);
        assertEquals(server.url(STREAM), playing(player));
        assertEquals(player.getString(R.string.player_selected_vanilla), ShadowToast.getTextOfLatestToast());

        // With no web link, choosing the ExoPlayer option keeps the stream and shows the
        // no-web-URL error.
        FullScreenActivity noLink = open(station("Two", "", null, STREAM, ""));
        click(noLink, R.id.exoPlayerRadioButton);
        assertEquals(server.url(STREAM), playing(noLink));
        assertEquals(player.getString(R.string.error_no_web_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherStationSentToTheOpenPlayerPlaysIt() {
        FullScreenActivity player = open(station("One", "", null, STREAM, ""));
        Article two = station("Two", "", null, HQ, "");
        // newIntent delivers the station to the running activity, which switches the title and the
        // media item.
        controller.newIntent(intent(two));
        assertEquals("Two", player.titleView.getText().toString());
        assertEquals(server.url(HQ), playing(player));
        // Waits until the new playlist is actually requested.
        agentOf(HQ);

        SimpleExoPlayer exo = player.player;
        controller.newIntent(intent(two));
        // An intent without a station is ignored.
        controller.newIntent(new Intent());
        // Sending the same station again and then an intent with no station both leave the player
        // instance and the title as they were.
        assertSame(exo, player.player);
        assertEquals("Two", player.titleView.getText().toString());
    }

    @Test
    public void castSessionEndingHandsPlaybackToANewLocalPlayer() {
        FullScreenActivity player = open(station("One", "", null, STREAM, ""));
        // No CastContext exists here, so a CastPlayer is set directly before the session callbacks
        // are invoked.
        player.castPlayer = new CastPlayer(null);
        player.onCastSessionAvailable();
        assertTrue(player.isCastActive);
        assertEquals(View.GONE, player.playerView.getVisibility());

        // When the session ends, playback goes back to a local player, which becomes currentPlayer
        // and resumes the same stream URL.
        player.onCastSessionUnavailable();
        assertFalse(player.isCastActive);
        assertSame(player.player, player.currentPlayer);
        assertEquals(server.url(STREAM), playing(player));
    }
}
