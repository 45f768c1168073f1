/*
 * Plays one station's HLS live stream full screen with ExoPlayer, and moves playback to a Cast
 * device when a Cast session becomes available. The station arrives as a serialized Article in the
 * launching intent. bindStation copies its fields into the views and calls startPlayback, which
 * releases any earlier local player before building and preparing a new one. switchToPlayer hands
 * the shared currentMediaItem between the local player and the CastPlayer, and updateLayoutForCast
 * swaps the controls to match. The overlay controls fade in on a tap and fade out after a delay
 * posted on uiHandler. Playback errors rebuild the player up to five times; after that a retry
 * button is shown.
 */
package com.cyvara.russia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wang.avi.AVLoadingIndicatorView;

import fullscreen.BottomBarShowListener;
import fullscreen.PlayPauseShowListener;
import fullscreen.PrimaryControlsShowListener;
import app.fullscreen.RadioCheckListener;
import fullscreen.SecondaryControlsShowListener;
import fullscreen.VolumeSeekBarListener;

import app.model.Article;
import app.model.Category;

import app.channels.Prefs;

import java.util.List;

/**
 * The activity registers itself as the click handler for every control, as the Cast
 * session-availability listener and as the player's event and video-size listener, so all of that
 * handling lives in the methods of this class.
 */
public class FullScreenActivity extends AppCompatActivity implements View.OnClickListener, SessionAvailabilityListener, Player.EventListener, VideoListener {

    // Dev
    public String logTag = "FullScreenActivity";

    //PLayer
    public SimpleExoPlayer player;
    public PlayerView playerView;
    /**
     * Video size last reported by onVideoSizeChanged. Both stay 0 until the player reports a frame
     * size, and enterPipMode then falls back to the view's size.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    /**
     * Set to true when playback enters buffering and cleared by hideBuffering.
     */
    public boolean isBuffering = true;
    /**
     * Remembers which icon is showing, so updateVolumeIcon reloads an image only when the volume
     * crosses into another range.
     */
    public int volumeState = 1; // 1 = Loud // 2 = Medium // 3 = Off
    /**
     * True while the orientation button holds the screen in landscape. The bottom metadata bar is
     * kept hidden while it is set.
     */
    public boolean isFullscreen = false;
    /**
     * The controller tap in onClick reads this to choose between fading the overlay in and fading
     * it out. It becomes false as soon as a fade-out starts, not when the fade ends.
     */
    public boolean controlsVisible = false;
    /**
     * While true, onStart and onResume do not start local playback and only redraw the Cast
     * layout, and fadeOutControls does nothing.
     */
    public boolean isCastActive = false;

    //Cast
    public CastContext castContext;
    public MediaRouteButton mediaRouteButton;
    public CastPlayer castPlayer;
    public CastStateListener castStateListener;

    // Active player (local or Cast)
    public Player currentPlayer;

    /**
     * Used only for the delayed auto-hide of the controls. removeCallbacksAndMessages(null) on it
     * cancels any pending hide.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    //Media
    public MediaItem currentMediaItem;
    /**
     * Rebuilt on every startPlayback call. The local player plays this source, while
     * switchToPlayer hands other players currentMediaItem, which has the same URI.
     */
    public HlsMediaSource mediaSource;

    // Universal UI
    public static final int DEFAULT_INDEX = 0;
    public Article station;
    public String streamUrl;
    public String streamTitle;
    public String streamSubtitle;
    public AppCompatImageView volumeIcon;
    public TextView titleView;
    public TextView subtitleView;
    public TextView statusText;
    public AppCompatImageView playPauseButton;
    public AppCompatImageView pipButton;
    public AppCompatImageView resizeButton;
    public AppCompatImageView orientationButton;
    public LinearLayout bottomBar;
    public LinearLayout leftPanel;
    public Button castButton;
    public LinearLayout controlsPrimary;
    public LinearLayout controlsSecondary;
    public AVLoadingIndicatorView loadingIndicator;
    public RadioGroup radioGroup;
    public SeekBar volumeSeekBar;
    public Button retryButton;

    /**
     * Counts playback errors for onPlayerError. Only the retry button sets it back to 0, so
     * restarts after earlier errors add to the same count.
     */
    public int errorCount = 0;
    /**
     * Computed once in onCreate from station.metadata and station.streamUrl. It is false when
     * station is null, when either string is empty, or both, and while it is false the bottom bar
     * is not shown.
     */
    public boolean hasMetadata = false;

    /**
     * Picture-in-picture needs all three checks to pass: the user preference (enabled when the key
     * is unset), API level N (24) or higher, and the device reporting the picture-in-picture
     * feature.
     */
    public final boolean isPipEnabled() {
        // PIP Option
        final String KEY_IS_PIP_ENABLED = "isPIPEnabled";
        boolean isPIPEnabled = Prefs.prefs.getBoolean(KEY_IS_PIP_ENABLED, true);

        // Check Android SDK
        boolean sdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        // Check Android User Interface
        PackageManager packageManager = getPackageManager();
        boolean hasSystemFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);

        return isPIPEnabled && sdk && hasSystemFeature;
    }

    /**
     * Wires the views and listeners, sets up Cast, then calls bindStation. That call starts
     * playback before onStart runs, and onStart or onResume build the player again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        Log.i(logTag, "onCreate");

        // Cast button setup
        try {
            // getSharedInstance can throw a RuntimeException when Cast cannot start on the device.
            // The exception is recorded and castContext stays null, so initCastPlayer creates no
            // CastPlayer and the state listener below is not registered.
            castContext = CastContext.getSharedInstance(this);
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("message", "CastContext ERROR");
        }

        // Grab the current station
        Intent currentStationIntent = getIntent();
        // Reads the extra under the key current_station, the same key onNewIntent reads.
        station = (Article) currentStationIntent.getSerializableExtra("current_station");
        Log.i("currentStation","currentStation --> "+station);

        // Keep screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Control Views
        ConstraintLayout controller = findViewById(R.id.exo_controller);
        loadingIndicator = findViewById(R.id.loading);

        // Views

        playerView = findViewById(R.id.video_view);
        playPauseButton = findViewById(R.id.play_pause_button);
        leftPanel = findViewById(R.id.left_area);

        controlsPrimary = findViewById(R.id.controls_primary);
        controlsSecondary = findViewById(R.id.controls_secondary);


        volumeSeekBar = findViewById(R.id.volume_seek_bar);

        pipButton = findViewById(R.id.pip_button);
        resizeButton = findViewById(R.id.resize_button);
        orientationButton = findViewById(R.id.orientation_button);
        volumeIcon = findViewById(R.id.volume_icon);

        castButton = findViewById(R.id.cast_button);
        retryButton = findViewById(R.id.retry_button);
        statusText = findViewById(R.id.status_text);

        bottomBar = findViewById(R.id.bottom_bar);
        radioGroup = findViewById(R.id.station_group);
        mediaRouteButton = findViewById(R.id.media_route_button);


        // Click Listeners
        orientationButton.setOnClickListener(this);
        resizeButton.setOnClickListener(this);
        controller.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        leftPanel.setOnClickListener(this);
        pipButton.setOnClickListener(this);
        volumeIcon.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        castButton.setOnClickListener(this);

        // There exists station metadata or not
        hasMetadata = station != null && !station.metadata.isEmpty() && !station.streamUrl.isEmpty();

        // The check listener receives the activity itself, so it can act on the player and views
        // held in these public fields.
        radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));

        // Add the button to the mediaRouteButton.
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);

        // This has to come after castContext is assigned; with a null context it returns without
        // creating a CastPlayer.
        initCastPlayer();

        // Starting Cast Session
        if (castContext != null) {
            // The route button starts visible once any Cast device is known. The listener below
            // then shows and hides it as devices appear and disappear, until onDestroy unregisters
            // it.
            if (castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.setVisibility(View.VISIBLE);
            }
            castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int castState) {
                    if (castState == CastState.NO_DEVICES_AVAILABLE) {
                        mediaRouteButton.setVisibility(View.GONE);
                    } else {
                        if (mediaRouteButton.getVisibility() == View.GONE) {
                            mediaRouteButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            castContext.addCastStateListener(castStateListener);
        }

        if (!isPipEnabled()) {
            // Hide Button in Toolbar
            pipButton.setVisibility(View.GONE);
        }

        // Drawable vector support for OS versions lesser than 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the animated vector resource is used directly; below that, Glide
            // loads a static play image with a cross-fade.
            playPauseButton.setImageResource(R.drawable.vector_anim_pause_to_play);
        } else {
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(R.drawable.rounded_play)
                    .skipMemoryCache(true);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(playPauseButton);
        }

        // Set the Title and SubTitle
        titleView = findViewById(R.id.station_title);
        subtitleView = findViewById(R.id.station_subtitle);

        // Must follow the findViewById calls for titleView and subtitleView, because bindStation
        // writes the station title and subtitle into them.
        bindStation();

        // At launch the overlay is shown fully opaque, and the auto-hide timer is started so it
        // fades out after the delay unless the user interacts.
        if (controlsPrimary != null && controlsSecondary != null && !isCastActive) {
            // Show Primary controls
            controlsPrimary.setVisibility(View.VISIBLE);
            controlsSecondary.setVisibility(View.VISIBLE);

            // Make them visible (out of animation)
            controlsPrimary.setAlpha(1f);
            controlsSecondary.setAlpha(1f);

            // Show bottom metadata
            if (hasMetadata && !isFullscreen && !isCastActive) {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.setAlpha(1f);
            }

            // Controls are Visible!
            controlsVisible = true;

            // Schedule Hide
            scheduleControlsHide();
        }

    } // onCreate Finished

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user leaves the activity, for example with the Home button. Local playback
        // then tries to enter picture-in-picture; during a Cast session this is skipped.
        if (!isCastActive) {
            try {
                // PIP Mode if enabled
                enterPipMode();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().setCustomKey("message", "enterPIPMode() ERROR");
            }
        }
    }

    /**
     * Detaches the player from the view, releases it and sets the field to null, so later null
     * checks on player (onResume, the play/pause and volume taps) see no player. Exceptions are
     * reported to Crashlytics instead of being thrown.
     */
    public final void releasePlayer() {
        try {
            if (player != null) {
                //Try releasing
                if (player.isPlaying()) {
                    player.setPlayWhenReady(false);
                    player.stop();
                }
                playerView.setPlayer(null);
                player.release();
                player = null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("message", "enterPIPMode() ERROR");
        }
    }

    /**
     * Moves playback between the local ExoPlayer and the CastPlayer. A null player, or the player
     * already in use, returns without any change.
     */
    public final void switchToPlayer(Player newPlayer) {
        if (newPlayer == null) {
            return;
        }
        if (currentPlayer == newPlayer) {
            return;
        }
        boolean castSession = newPlayer instanceof CastPlayer;
        // newPlayer == player means a switch back to local playback. startPlayback only runs when
        // the player view was hidden, which updateLayoutForCast(true) does on entering Cast; the
        // new player it builds takes over from the one released then.
        if (newPlayer == player) {
            // Returning to local playback. isCastActive is cleared first, so the layout code and
            // lifecycle callbacks treat the activity as local again.
            isCastActive = false;
            // We are playing locally.
            if (playerView.getVisibility() == View.GONE) {
                startPlayback();
                newPlayer = player;
            }
            castButton.setVisibility(View.GONE);
            Toast.makeText(this, R.string.cast_connected, Toast.LENGTH_SHORT).show();
            updateLayoutForCast(false);

        } else {
            // Entering Cast. The flag is set before the layout update, so fadeOutControls ignores
            // any fade that is still scheduled.
            isCastActive = true;

            updateLayoutForCast(true);


            // We are playing remotely. Stop the local player.
            if (player != null) {
                // The local ExoPlayer is paused and released here, and the media item is handed to
                // the Cast player further down.
                if (player.isPlaying()) {
                    player.setPlayWhenReady(false);
                    player.stop();
                }
                player.release();
            }
            Toast.makeText(this, R.string.cast_available, Toast.LENGTH_SHORT).show();
        }

        // The previous player is stopped and cleared before the new one receives the item, so
        // local and Cast playback never run at the same time.
        Player previousPlayer = currentPlayer;
        // The previous player is stopped and its items cleared before the new player gets the
        // item.
        if (previousPlayer != null) {
            previousPlayer.stop();
            previousPlayer.clearMediaItems();
        }
        // Example: onCastSessionAvailable passes castPlayer while currentPlayer is the local
        // player. The local player is stopped and cleared, then castPlayer receives
        // currentMediaItem, is set to play when ready, and is prepared.
        currentPlayer = newPlayer;
        // currentMediaItem is built in startPlayback and carries the stream URI, the HLS MIME type
        // and the station name as its title.
        newPlayer.setMediaItem(currentMediaItem);
        newPlayer.setPlayWhenReady(true);
        newPlayer.prepare();
    }

    /**
     * On API 21 and above the drawable is resolved against the application's theme; older versions
     * use setImageResource.
     */
    public final void setImageCompat(AppCompatImageView appCompatImageView, int image) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appCompatImageView.setImageDrawable(getResources().getDrawable(image, getApplicationContext().getTheme()));
        } else {
            appCompatImageView.setImageResource(image);
        }
    }

    /**
     * Maps a 0 to 100 percentage to three icons: 60 and above is loud, 2 to 59 is low, 0 or 1 is
     * mute. Example: moving from 75 to 40 changes volumeState from 1 to 2 and loads the low icon;
     * a further move to 30 is already in state 2, so nothing is loaded.
     */
    public final void updateVolumeIcon(int currentSeekbarVolume) {
        // Range Sample
        /* 0-1 | 2-59 | 60-100 */
        if (currentSeekbarVolume >= 60 && volumeState != 1) {
            // Loud Speaker
            volumeState = 1;
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(R.drawable.vector_on)
                    .skipMemoryCache(true);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(volumeIcon);
        } else if (currentSeekbarVolume < 60 && currentSeekbarVolume >= 2 && volumeState != 2) {
            // Small Speaker
            volumeState = 2;
            // If the low or mute image fails to load, the loud image is shown through error().
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(R.drawable.rounded_vlow)
                    .skipMemoryCache(true)
                    .error(R.drawable.vector_on);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(volumeIcon);
        } else if (currentSeekbarVolume <= 1 && volumeState != 3) {
            // Mute
            volumeState = 3;
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(R.drawable.rounded_off)
                    .skipMemoryCache(true)
                    .error(R.drawable.vector_on);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(volumeIcon);
        }
    }

    /**
     * Switches the control layout between Cast mode and local mode. It returns at once when either
     * control container is missing, and in that case the layout weights and the auto-hide are left
     * untouched.
     */
    public final void updateLayoutForCast(boolean isCastSession) {
        if (controlsPrimary == null || controlsSecondary == null) {
            return;
        }
        // Cast mode hides the video and the controls that only work locally, shows the cast button
        // and the status text, and gives the back area and the route button equal weight in the
        // row.
        if (isCastSession) {

            //Cancel Messages
            uiHandler.removeCallbacksAndMessages(null);

            //Cast Controls
            if (playerView != null) {
                // Hiding the video view is also the signal switchToPlayer uses: when playback
                // returns to local, a GONE view makes it build a new player.
                playerView.setVisibility(View.GONE);
            }

            if (castButton != null) {
                castButton.setVisibility(View.VISIBLE);
            }
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
            }

            // The primary row stays visible in Cast mode because it holds the back area and the
            // route button.
            controlsPrimary.setVisibility(View.VISIBLE);

            // Player Controls

            controlsSecondary.setVisibility(View.GONE);

            if (playPauseButton != null) {
                playPauseButton.setVisibility(View.GONE);
            }
            if (resizeButton != null) {
                resizeButton.setVisibility(View.GONE);
            }
            if (orientationButton != null) {
                orientationButton.setVisibility(View.GONE);
            }
            if (pipButton != null) {
                pipButton.setVisibility(View.GONE);
            }

            // Others
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
            // Reset Buffering
            hideBuffering();


            // ADJUST WEIGHT
            int marginPadding = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                            .getDisplayMetrics());


            // A width of 0 with a weight lets the parent LinearLayout share out the row's space by
            // weight. The 2 dp margin is converted to pixels for the display's density; for
            // example, at a density of 3.0 it becomes 6 px.
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
            lp.setMargins(marginPadding, marginPadding, marginPadding, marginPadding);

            // One LayoutParams object is set on both views, so each gets the same 0.5 weight and
            // the same margins.
            mediaRouteButton.setLayoutParams(lp);

            leftPanel.setLayoutParams(lp);

        } else {

            // Local mode restores the video view and the player controls, puts the bottom bar back
            // only when it has metadata and the screen is not held in landscape, and restarts the
            // auto-hide.
            if (playerView != null) {
                playerView.setVisibility(View.VISIBLE);
            }
            if (castButton != null) {
                castButton.setVisibility(View.GONE);
            }
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }

            // Unlike in Cast mode, the secondary row is shown again here because it holds the
            // player controls.
            controlsPrimary.setVisibility(View.VISIBLE);

            // Player Controls
            controlsSecondary.setVisibility(View.VISIBLE);

            // Set Buttons to Visible
            if (playPauseButton != null) {
                playPauseButton.setVisibility(View.VISIBLE);
            }
            if (resizeButton != null) {
                resizeButton.setVisibility(View.VISIBLE);
            }
            if (orientationButton != null) {
                orientationButton.setVisibility(View.VISIBLE);
            }

            // Bottom Bar
            if (!isFullscreen && hasMetadata && bottomBar != null) {
                // Applies the same rule as onCreate: the bottom bar is shown only with metadata
                // and outside landscape mode.
                bottomBar.setVisibility(View.VISIBLE);
            }

            // Picture-in-Picture
            if (isPipEnabled() && pipButton != null) {
                // The picture-in-picture button comes back only when isPipEnabled still allows it.
                pipButton.setVisibility(View.VISIBLE);
            }


            int marginPadding = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                            .getDisplayMetrics());

            // The back area gets weight 0.4 and each of the four buttons 0.2, so the row's weights
            // add up to 1.2.
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.4f);

            LinearLayout.LayoutParams lowerPriority =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f);
            lp.setMargins(marginPadding, marginPadding, marginPadding, marginPadding);
            lowerPriority.setMargins(marginPadding, marginPadding, marginPadding, marginPadding);
            leftPanel.setLayoutParams(lp);

            // These four calls have no null checks, unlike the visibility changes above.
            orientationButton.setLayoutParams(lowerPriority);
            resizeButton.setLayoutParams(lowerPriority);
            pipButton.setLayoutParams(lowerPriority);
            mediaRouteButton.setLayoutParams(lowerPriority);

            // Restarts the auto-hide that entering Cast mode cancelled.
            scheduleControlsHide();
        }
    }

    /**
     * Releases any earlier player, builds a new SimpleExoPlayer attached to playerView, and
     * prepares an HLS source from streamUrl. The player's events come back to this activity
     * through addListener and addVideoListener, and the new media item is saved for Cast
     * hand-over.
     */
    public final void startPlayback() {

        // Release if new values have to be set
        releasePlayer();

        // Setup the bandwidth meter
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);

        // Create the player
        player = new SimpleExoPlayer.Builder(this).build();

        // Disable Clicks
        playerView.setClickable(false);
        // Disable Player Default Controller
        playerView.setUseController(false);

        // Pass the player to the view
        playerView.setPlayer(player);

        // streamUrl is set by bindStation, so this method needs bindStation to have run at least
        // once.
        Uri mUri = Uri.parse(streamUrl);

        // The built-in agent string below is only a fallback; a stored defaultAgent preference
        // replaces it.
        final SharedPreferences prefs = Prefs.prefs;

        //Change UA to default Browser by user option or default
        String defaultAgent = "Mozilla/5.0 (Android 11; Mobile; rv:86.0) Gecko/86.0 Firefox/86.0";

        defaultAgent = prefs.getString("defaultAgent", defaultAgent);

        // Default
        String userAgent = Util.getUserAgent(this, defaultAgent);

        // The user agent depends on the station's category; the other categories keep the agent
        // built from Util.getUserAgent.
        if (station != null) {
            // Dynamic SPK = 0f313 - Current Milliseconds - d3e8ff
            String DSPK = "0f313" + System.currentTimeMillis() + "d3e8ff";
            // Only stations in the OTHERS category get the agent from Prefs.getAgentPrefix(). DSPK
            // embeds the current time in milliseconds, so the string differs on each call to
            // startPlayback.
            if (station.category == Category.OTHERS) {
                userAgent = Prefs.getAgentPrefix() + DSPK + "\"} ";
            }
        }

        // station.name is read without a null check, even though the station check just above
        // allows station to be null.
        MediaItem mediaItem = new MediaItem.Builder()
                // StreamUrl
                .setUri(mUri)
                // MimeType
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                // Generics for Cast
                .setMediaMetadata(new MediaMetadata
                        .Builder()
                        .setTitle(station.name)
                        .build()
                ).build();

        // This is the MediaSource representing the media to be played.
        // Produces DataSource instances through which media data is loaded.

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
        // HTTP requests made through this factory carry the user agent chosen above and report
        // their transfers to the shared bandwidth meter. HlsMediaSource matches the M3U8 MIME type
        // set on the item.
        mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem);

        // A Cast description of the stream is built here as a live stream with the HLS content
        // type and streamTitle as its title. The MediaQueueItem built from it is not passed to any
        // player in this method.
        com.google.android.gms.cast.MediaMetadata movieMetadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, streamTitle);
        MediaInfo mediaInfo = new MediaInfo.Builder(streamUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegURL")
                .setMetadata(movieMetadata)
                .build();

        MediaQueueItem mCastMediaItem = new MediaQueueItem.Builder(mediaInfo).build();

        // Event Listener
        player.addListener(this);

        // Add VideoListener
        player.addVideoListener(this);

        // Save Reference to Current MediaItem
        currentMediaItem = mediaItem;


        // Automatically start when available.
        player.setPlayWhenReady(true);

        // Repeat Indefinitely
        player.setRepeatMode(Player.REPEAT_MODE_ALL);

        // Set the media to play
        player.setMediaSource(mediaSource);

        // Prepare the player i.e starting buffering the stream.
        player.prepare();


    }

    /**
     * Requires station to be non-null with a non-null streamUrl, name and description. Otherwise it throws
     * before playback starts. The method also calls startPlayback, so on the first launch onCreate
     * and then onStart or onResume each start playback; the later call releases the earlier
     * player.
     */
    public final void bindStation() {
        // Bind Live Values of Current Stream
        streamUrl = station.streamUrl;
        // Requires a non-null name, description and streamUrl, as the javadoc states. An empty
        // description falls back to the app name.
        streamTitle = station.name;
        streamSubtitle = station.description;
        titleView.setText(streamTitle);
        if (streamSubtitle.isEmpty()) {
            subtitleView.setText(R.string.app_name);
        } else {
            subtitleView.setText(streamSubtitle);
        }

        // Setup Volume Seekbar
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The current music volume as a percentage of the maximum, using integer division.
        // Example: 7 of 15 gives 7 * 100 / 15 = 46.
        int percentage = currentVolume * 100 / maxVolume;

        volumeSeekBar.setProgress(percentage);
        // A new listener replaces the old one on every bind. It receives the AudioManager so it
        // can change the music volume.
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, audioManager));

        // Start Playback
        startPlayback();
    }

    /**
     * Playback is tied to a different lifecycle pair depending on the API level. Above 23 it
     * starts in onStart and is released in onStop; at 23 and below it starts in onResume and is
     * released in onPause. With Cast active, both callbacks only redraw the Cast layout.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Start the player if not using Cast
        if (isCastActive == false) {
            if (Util.SDK_INT > 23) {
                startPlayback();
                if (playerView != null) {
                    playerView.onResume();
                }
            }
        } else {
            updateLayoutForCast(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isCastActive == false) {
            // On API 24 and above, onStart has normally just created player, so this only fires
            // when player is null, for example after releasePlayer ran while the activity stayed
            // in front.
            if ((Util.SDK_INT <= 23 || playerView == null || player == null)) {
                startPlayback();
                if (playerView != null) {
                    playerView.onResume();
                }
            }
        } else {
            updateLayoutForCast(true);
        }
    }

    @Override
    public void enterPictureInPictureMode() {
        super.enterPictureInPictureMode();
    }

    @Override
    public boolean enterPictureInPictureMode(PictureInPictureParams params) {
        return super.enterPictureInPictureMode(params);
    }

    @Override
    public void onPause() {
        super.onPause();

        // On API 23 and below, the player is released as soon as the activity is paused.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // On API 24 and above the player survives onPause and is released only here. That keeps
        // video playing while the activity is paused but still visible, as in a picture-in-picture
        // window.
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Does not call super. The player is released here and the activity is finished directly.
     */
    @Override
    public void onBackPressed() {
        // On Back Button Pressed
        // Go back to previous activity

        releasePlayer();
        finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate and releases the CastPlayer that
        // initCastPlayer created.
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
        }
        if (castPlayer != null) {
            castPlayer.release();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        // The small picture-in-picture window shows the video only: every control is hidden at
        // once, without the fade.
        if (isInPictureInPictureMode) {
            // Pip is ON!
            // Hide all controls
            hideControls();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                              Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // Any exit from picture-in-picture, including expanding the window back to full size,
        // releases the player and removes the task.
        if (!isInPictureInPictureMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Finish activity when closing pip mode
            releasePlayer();

            finishAndRemoveTask();

        }
    }

    /**
     * On API 26 and above the window's aspect ratio is the video's size when known, otherwise the
     * view's size; for example, a 1920x1080 video gives 16:9. On API 24 and 25, the call without
     * parameters is used.
     */
    public final void enterPipMode() {
        try {
            // Enter PIP mode

            if (isPipEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 8+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PictureInPictureParams params = new PictureInPictureParams.Builder()
                            .setAspectRatio(new Rational(playerView.getWidth(), playerView.getHeight()))
                            .build();
                    // videoWidth and videoHeight stay 0 until the player reports a size, so the
                    // view-based params are kept until then.
                    if (videoWidth != 0 && videoHeight != 0) {
                        // Update size with valid values
                        params = new PictureInPictureParams.Builder()
                                .setAspectRatio(new Rational(videoWidth, videoHeight))
                                .build();
                    }
                    // Enter to PIP with given options
                    enterPictureInPictureMode(params);
                } else {
                    enterPictureInPictureMode();
                }
            }

        } catch (Exception ignored) {
            // Any exception while entering picture-in-picture, such as the platform rejecting the
            // aspect ratio, is caught and shown as this toast.
            Toast.makeText(this, "Picture in Picture not available!", Toast.LENGTH_LONG).show();
            // Not supported
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks by view id; every control wired in onCreate arrives here.
        switch (view.getId()) {
            // A tap on the controller area fades the overlay out when it is showing. When hidden
            // and not casting, each panel fades from alpha 0 to 1 over 400 ms, with listeners from
            // the fullscreen package.
            case R.id.exo_controller: {
                if (controlsVisible) {
                    fadeOutControls();
                } else {
                    if (playPauseButton != null && isCastActive == false) {

                        // Show primary controls
                        controlsPrimary.setAlpha(0f);
                        controlsSecondary.setAlpha(0f);
                        playPauseButton.setAlpha(0f);

                        controlsPrimary.setVisibility(View.VISIBLE);

                        controlsSecondary.setVisibility(View.VISIBLE);
                        playPauseButton.setVisibility(View.VISIBLE);
                        controlsPrimary.animate()
                                .setDuration(400)
                                .alpha(1.0f)
                                .setListener(new PrimaryControlsShowListener(this));

                        // Show bottom metadata
                        if (hasMetadata && !isFullscreen && !isCastActive) {
                            bottomBar.setAlpha(0f);
                            bottomBar.setVisibility(View.VISIBLE);
                            bottomBar
                                    .animate()
                                    .setDuration(400)
                                    .alpha(1.0f).setListener(new BottomBarShowListener(this));
                        }

                        controlsSecondary.animate()
                                .setDuration(400)
                                .alpha(1.0f)
                                .setListener(new SecondaryControlsShowListener(this));

                        playPauseButton.animate()
                                .setDuration(400)
                                .alpha(1.0f)
                                .setListener(new PlayPauseShowListener(this));

                        // Conditions for PIP
                        if (!isPipEnabled()) {
                            // The picture-in-picture button stays hidden when isPipEnabled fails,
                            // even though its row was just shown.
                            pipButton.setVisibility(View.GONE);
                        }

                        // Hide Play Pause button if Buffering
                        if (loadingIndicator.isShown()) {
                            // While the loading spinner is on screen the play/pause button is
                            // hidden again, and hideBuffering brings it back once playback is
                            // ready.
                            playPauseButton.setVisibility(View.GONE);
                        }

                        // Recalculate Volume level
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Recomputed on every show because the system volume can change while the
                        // overlay is hidden, for example through the hardware keys.
                        int percentage = currentVolume * 100 / maxVolume;
                        volumeSeekBar.setProgress(percentage);

                        // Update Volume Icon
                        updateVolumeIcon(percentage);

                        // Controls are Visible!
                        controlsVisible = true;

                        // Auto Hide Controls after some time
                        scheduleControlsHide();
                    }
                }
            }
            break;



            // Returns playback to the local player, then builds a new CastPlayer from a freshly
            // fetched CastContext so that a later session can be picked up. If fetching the
            // context fails, the previous castContext is kept.
            case R.id.cast_button: {

                // Switch back to local playback
                SimpleExoPlayer localPlayer = player;
                // player keeps its reference after entering Cast, so switchToPlayer recognises it
                // as the local player and rebuilds playback through startPlayback.
                if (localPlayer != null) {
                    switchToPlayer(localPlayer);
                }

                if (castPlayer != null) {
                    try {
                        castContext = CastContext.getSharedInstance(this);
                    } catch (Exception e) {
                    }
                    initCastPlayer();
                }
            }
            break;

            case R.id.play_pause_button: {

                // During a Cast session this only shows a message; the toggle below still acts on
                // the local player if one exists.
                if (castPlayer != null && isCastActive) {
                    Toast.makeText(this, R.string.cast_active_message, Toast.LENGTH_LONG).show();
                }
                if (player == null) {
                    break;
                } else {
                    scheduleControlsHide();
                }
                try {
                    // Only play-when-ready is toggled here; the icon animation follows in
                    // onPlayWhenReadyChanged.
                    if (player.getPlayWhenReady()) {
                        //If Playing Pause
                        player.setPlayWhenReady(false);
                    } else {
                        // If Paused then Play
                        player.setPlayWhenReady(true);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().setCustomKey("message", "Play/Pause Error");
                }
            }
            break;

            // Stops the local player and closes the activity, removing its task on API 21 and
            // above.
            case R.id.left_area: {
                // Finish activity and go Back
                if (player != null) {
                    player.stop();
                    player.release();
                }

                // Finish the activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }

            }
            break;

            case R.id.pip_button: {
                // PIP Mode
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Controls and spinner are hidden before entering, so the picture-in-picture
                    // window opens with the video only.
                    hideControls();
                    loadingIndicator.hide();
                    enterPipMode();
                }
            }
            break;

            // Mutes or unmutes the player's own volume and leaves the system stream volume and the
            // seek bar unchanged. Only the exact values 1 and 0 toggle; any other volume does
            // nothing.
            case R.id.volume_icon: {
                scheduleControlsHide();
                if (player == null) {
                    break;
                }
                if (player.getVolume() == 1f) {
                    player.setVolume(0f);
                    updateVolumeIcon(0);
                    volumeState = 3;
                } else if (player.getVolume() == 0f) {
                    // When unmuting, the icon is recomputed from the seek bar's current value.
                    // volumeState is 3 at this point, so a value of 2 or more loads a new icon.
                    player.setVolume(1f);
                    // Reset Volume Icon
                    int progress = volumeSeekBar.getProgress();
                    updateVolumeIcon(progress);
                }
            }
            break;

            case R.id.retry_button: {
                // Resets the error budget so that onPlayerError again allows five restarts. The
                // video view made invisible after the last failure is shown again.
                errorCount = 0;
                retryButton.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                startPlayback();
            }
            break;

            case R.id.orientation_button: {
                // Cancel Messages
                uiHandler.removeCallbacksAndMessages(null);

                // The queue was just cleared, so the auto-hide now counts from this tap.
                scheduleControlsHide();

                // Toggle orientation
                if (!isFullscreen) {
                    try {
                        // Landscape shows the title and subtitle, hides the bottom bar and enters
                        // sticky immersive mode, so the system bars can be swiped in and hide
                        // again.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        isFullscreen = true;
                        if (titleView != null) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                        if (subtitleView != null) {
                            subtitleView.setVisibility(View.VISIBLE);
                        }

                        if (bottomBar != null) {
                            bottomBar.setVisibility(View.GONE);
                        }
                        // Enter sticky immersive mode
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        );
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance().setCustomKey("message", "Trying to go Landscape!");
                    }
                } else {
                    // Portrait Mode
                    try {
                        // Returning to portrait also resets the video to fit mode and its icon.
                        // The bottom bar comes back only when the controls are showing, the
                        // station has metadata and Cast is not active.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isFullscreen = false;
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        setImageCompat(resizeButton, R.drawable.rounded_aspect_ratio);


                        // Change orientation
                        if (titleView != null) {
                            titleView.setVisibility(View.GONE);
                        }
                        if (subtitleView != null) {
                            subtitleView.setVisibility(View.GONE);
                        }
                        if (bottomBar != null && controlsVisible && hasMetadata && !isCastActive) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }

                        // Exit sticky immersive mode
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance().setCustomKey("message", "Trying to go Portrait!");
                    }
                }
            }
            break;

            case R.id.resize_button: {
                // Cancel Messages
                uiHandler.removeCallbacksAndMessages(null);

                // Auto Hide Controls after some time
                scheduleControlsHide();

                if (playerView != null && resizeButton != null) {
                    // Any mode other than FIT switches to FIT, and FIT switches to ZOOM. The
                    // button icon shows the mode a tap will switch to.
                    if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                        // Change to zoom mode
                        // Fill
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        setImageCompat(resizeButton, R.drawable.rounded_fit_screen);

                    } else {
                        // Change to fit mode
                        // Fit Smart
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        setImageCompat(resizeButton, R.drawable.rounded_aspect_ratio);
                    }
                }
            }
            break;
        }
    }

    /**
     * Every call clears all queued messages on uiHandler and posts a new fade-out for 6000 ms
     * later. Repeated taps therefore push the hide back to six seconds after the latest call.
     */
    public final void scheduleControlsHide() {
        uiHandler.removeCallbacksAndMessages(null);
        // Auto Hide Controls after some time
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOutControls();
            }
        }, 6000);
    }

    /**
     * Hides the controls at once without animation and cancels any pending auto-hide. Unlike
     * fadeOutControls, it also runs during a Cast session.
     */
    public final void hideControls() {
        uiHandler.removeCallbacksAndMessages(null);
        playPauseButton.setVisibility(View.GONE);
        controlsPrimary.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        controlsSecondary.setVisibility(View.GONE);
        controlsVisible = false;
    }

    /**
     * Does nothing during a Cast session, so the Cast controls stay on screen. controlsVisible is
     * cleared when the fade starts, so a tap during the 400 ms fade starts a fade-in.
     */
    public final void fadeOutControls() {
        if (isCastActive) {
            return;
        }
        controlsPrimary.animate()
                .setDuration(400)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each panel is set to GONE so it leaves the layout, and its alpha is
                        // reset to 1. A later plain setVisibility(VISIBLE), as in
                        // updateLayoutForCast, then shows it fully opaque.
                        super.onAnimationEnd(animation);
                        // Set View to Gone not invisible
                        controlsPrimary.setVisibility(View.GONE);
                        // Reset it's alpha
                        controlsPrimary.setAlpha(1f);
                    }
                });

        /* METADATA FADE OUT */
        bottomBar.animate()
                .setDuration(400)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Set View to Gone not Invisible
                        bottomBar.setVisibility(View.GONE);
                        bottomBar.setAlpha(1f);
                    }
                });

        /* SECONDARY CONTROLS */
        controlsSecondary.animate()
                .setDuration(400)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Set View to Gone not Invisible
                        controlsSecondary.setVisibility(View.GONE);
                        controlsSecondary.setAlpha(1f);
                    }
                });

        /* PLAY/PAUSE */
        playPauseButton.animate()
                .setDuration(400)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Set View to Gone not Invisible
                        playPauseButton.setVisibility(View.GONE);
                        playPauseButton.setAlpha(1f);
                    }
                });

        // Controls are Gone!
        controlsVisible = false;
    }

    /**
     * Hides the spinner and clears the buffering flag. The play/pause button comes back only when
     * the primary controls are showing, so it does not appear alone over a hidden overlay.
     */
    public final void hideBuffering() {

        // Hide Loading Indicator
        loadingIndicator.hide();

        // Set Buffering to GONE
        loadingIndicator.setVisibility(View.GONE);

        // Flag for buffering State to be False
        isBuffering = false;

        // Show playPauseButton
        if (controlsPrimary.getVisibility() == View.VISIBLE) {
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setAlpha(1f);
        }
    }


    /**
     * CastPlayer calls this through the session-availability listener set in initCastPlayer.
     */
    @Override
    public void onCastSessionAvailable() {
        if (castPlayer != null) {
            switchToPlayer(castPlayer);
        }
    }

    @Override
    public void onCastSessionUnavailable() {
        // When player is null nothing switches, and playback stays on the Cast side until a player
        // exists again.
        if (player != null) {
            switchToPlayer(player);
        }
    }

    /**
     * Left empty like the other no-op callbacks below; the activity acts only on playback state,
     * play-when-ready, errors and video size.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) { }

    /**
     * Only BUFFERING and READY are handled; IDLE and ENDED leave the spinner as it is.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        /*
        STATE_BUFFERING, STATE_ENDED, STATE_IDLE, STATE_READY
         */

        // Buffering
        if (state == Player.STATE_BUFFERING) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            // Buffering Started!
            isBuffering = true;
        }

        if (state == Player.STATE_READY) {
            hideBuffering();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) { }

    @Override
    public void onIsLoadingChanged(boolean isLoading) { }

    /**
     * A source error caused by falling behind the live window is recovered without counting it.
     * Any other error counts toward the restart limit.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        boolean behindLiveWindow = false;
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            Throwable cause = error.getSourceException();
            // Walks the whole cause chain, since the BehindLiveWindowException may be wrapped by
            // other exceptions.
            while (cause != null) {
                if (cause instanceof BehindLiveWindowException) {
                    behindLiveWindow = true;
                    break;
                }
                cause = cause.getCause();
            }
        }

        // Seeking to the default position puts a live stream back at its live edge; prepare then
        // reloads it with the same player.
        if (behindLiveWindow && player != null) {
            // Re-initialize player at the live edge.
            player.seekToDefaultPosition();
            player.prepare();
            return;
        }

        errorCount++;

        // Only the first two errors in a run are sent to Crashlytics, together with the station
        // when one is bound.
        if (errorCount <= 2) {
            try {
                FirebaseCrashlytics.getInstance().recordException(error);
                if (station != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("current_station", station.toString());
                }
            } catch (Exception ignored) {
            }
        }

        // Example: errors 1 to 5 each rebuild the player, while the sixth and later errors release
        // it, show a toast, hide the video and show the retry button.
        if (errorCount <= 5) {
            releasePlayer();
            startPlayback();
        } else {
            Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_LONG).show();
            // Release Player Resources
            releasePlayer();
            // Make Retry Visible
            hideBuffering();
            playerView.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the play/pause icon whenever play-when-ready changes, whether from a tap or from the
     * player itself. On API 21 and above an animated vector is started; below that, Glide loads a
     * static image.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int state) {
        if (playWhenReady) {
            // Start the Play vector
            // Animate
            playPauseButton.setImageDrawable(null);
            AnimatedVectorDrawable avd;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                avd = (AnimatedVectorDrawable) ContextCompat.getDrawable(this, R.drawable.vector_anim_pause_to_play);
                // mutate gives this drawable its own state, so starting its animation does not
                // affect other users of the same resource.
                avd.mutate();
                playPauseButton.setImageDrawable(avd);
            } else {
                RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                        .load(R.drawable.rounded_play)
                        .skipMemoryCache(true);
                request.transition(DrawableTransitionOptions.withCrossFade());
                request.into(playPauseButton);
                // No animated drawable exists on this path, so the start call below is skipped.
                avd = null;
            }

            if (avd != null) {
                avd.start();
            }
        }
        if (!playWhenReady) {
            // Reset Animation to Pause to Play
            playPauseButton.setImageDrawable(null);
            AnimatedVectorDrawable avd = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // When playback pauses, the opposite animation is loaded, from play to pause.
                avd = (AnimatedVectorDrawable) ContextCompat.getDrawable(this, R.drawable.vector_anim_play_to_pause);
                avd.mutate();
                playPauseButton.setImageDrawable(avd);

            } else {
                RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                        .load(R.drawable.rounded_pause)
                        .skipMemoryCache(true);
                request.transition(DrawableTransitionOptions.withCrossFade());
                request.into(playPauseButton);
            }

            if (avd != null) {
                avd.start();
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) { }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

    @Override
    public void onPositionDiscontinuity(int reason) { }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

    @Override
    public void onSeekProcessed() { }

    @Override
    public void onStaticMetadataChanged(List<Metadata> metadataList) { }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) { }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) { }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) { }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) { }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

    public void onExperimentalSleepingForOffloadChanged(boolean sleepingForOffload) { }

    @Override
    public void onLoadingChanged(boolean isLoading) { }

    public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) { }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }

    @Override
    public void onEvents(Player player, Player.Events events) { }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Stored only for enterPipMode's aspect ratio; rotation and pixel aspect ratio are not
        // taken into account.
        videoHeight = height;
        videoWidth = width;

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) { }

    @Override
    public void onRenderedFirstFrame() { }

    /**
     * Returns without any change when castContext is null. Otherwise any earlier CastPlayer has
     * its items cleared and is released, and a new one is bound to castContext with this activity
     * as its session listener.
     */
    public final void initCastPlayer() {

        // Cast needs a Cast context
        if (castContext == null) {
            return;
        }

        if (castPlayer != null) {
            castPlayer.clearMediaItems();
            castPlayer.release();
        }

        castPlayer = new CastPlayer(castContext);
        castPlayer.setSessionAvailabilityListener(this);
    }

    /**
     * Rebinds and restarts playback only when the incoming station's name differs from the
     * current one. An intent without a station is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reads the same current_station extra as onCreate, from the intent that brought the
        // running activity back to the front.
        final Article mStation = (Article) intent.getSerializableExtra("current_station");

        // runOnUiThread runs the block at once when called on the main thread, which is where
        // onNewIntent is delivered.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mStation != null) {
                    // Stations are compared by name only, so an incoming station with the same
                    // name but another stream URL does not restart playback. A different name
                    // rebinds the views and builds a new player through bindStation.
                    if (!mStation.name.equals(station.name)) {
                        station = mStation;
                        bindStation();
                        // Keep screen On
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        // Hide the system bars (can show again with a swipe)
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                    }
                }
            }
        });
    }

}
