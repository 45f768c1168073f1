// Stand-in for ExoPlayer's cast extension (extension-cast 2.14.2), which no registry serves.
// A Cast device that never connects: it only keeps its own player state.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Player for a Cast device. No device ever connects, so it holds the media items, play flag,
 * playback state, repeat mode and volume it is given, and reports empty values for the rest.
 */
public class CastPlayer extends BasePlayer {
    private final CastContext castContext;
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private SessionAvailabilityListener sessionAvailabilityListener;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;

    /**
     * Only stores the context; the real CastPlayer registers with the context's session manager to
     * follow Cast sessions, so here no session ever starts and the availability listener is never
     * called.
     */
    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    /** Sets the listener told when a Cast session starts or ends; none ever does here. */
    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    /** A prepared player buffers while it has items and has ended when it has none. */
    private void updatePreparedState() {
        if (playbackState != STATE_IDLE) {
            playbackState = mediaItems.isEmpty() ? STATE_ENDED : STATE_BUFFERING;
        }
    }

    // ── Playlist and playback state ───────────────────────────────────────────

    @Override
    public void setMediaItems(List<MediaItem> items, boolean resetPosition) {
        mediaItems.clear();
        mediaItems.addAll(items);
        updatePreparedState();
    }

    @Override
    public void setMediaItems(List<MediaItem> items, int startWindowIndex, long startPositionMs) {
        setMediaItems(items, true);
    }

    @Override
    public void addMediaItems(int index, List<MediaItem> items) {
        mediaItems.addAll(Math.min(index, mediaItems.size()), items);
        updatePreparedState();
    }

    @Override
    public void moveMediaItems(int fromIndex, int toIndex, int newIndex) {
        List<MediaItem> range = mediaItems.subList(fromIndex, Math.min(toIndex, mediaItems.size()));
        List<MediaItem> moved = new ArrayList<>(range);
        range.clear();
        mediaItems.addAll(Math.min(newIndex, mediaItems.size()), moved);
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) {
        mediaItems.subList(Math.min(fromIndex, mediaItems.size()),
                Math.min(toIndex, mediaItems.size())).clear();
        updatePreparedState();
    }

    @Override
    public void prepare() {
        playbackState = STATE_BUFFERING;
        updatePreparedState();
    }

    @Override
    public void stop(boolean reset) {
        playbackState = STATE_IDLE;
        if (reset) {
            mediaItems.clear();
        }
    }

    @Override
    public void release() {
        stop(true);
        sessionAvailabilityListener = null;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    // ── Everything else: nothing to report without a device ──────────────────

    @Override
    public Looper getApplicationLooper() {
        return Looper.getMainLooper();
    }

    /**
     * Listeners are dropped, so callers get no events for any state change; the real CastPlayer
     * keeps its listeners and notifies them.
     */
    @Override
    public void addListener(EventListener listener) {
    }

    @Override
    public void addListener(Listener listener) {
    }

    @Override
    public void removeListener(EventListener listener) {
    }

    @Override
    public void removeListener(Listener listener) {
    }

    @Override
    public Commands getAvailableCommands() {
        // Always empty, so code that checks commands before acting sees none allowed; the real
        // CastPlayer reports the commands the current session and queue permit.
        return Commands.EMPTY;
    }

    @Override
    public int getPlaybackSuppressionReason() {
        return PLAYBACK_SUPPRESSION_REASON_NONE;
    }

    @Override
    public ExoPlaybackException getPlayerError() {
        return null;
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
    }

    @Override
    public boolean getShuffleModeEnabled() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Seeks are ignored and the position stays 0; the real player forwards seeks to the connected
     * device.
     */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return TrackGroupArray.EMPTY;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray();
    }

    @Override
    public List<Metadata> getCurrentStaticMetadata() {
        return Collections.emptyList();
    }

    @Override
    public MediaMetadata getMediaMetadata() {
        return MediaMetadata.EMPTY;
    }

    @Override
    public Timeline getCurrentTimeline() {
        // Stays empty even while media items are held, so window counts and duration do not
        // reflect the playlist; the real CastPlayer builds its timeline from the device's queue.
        return Timeline.EMPTY;
    }

    @Override
    public int getCurrentPeriodIndex() {
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public long getTotalBufferedDuration() {
        return 0;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public int getCurrentAdGroupIndex() {
        return C.INDEX_UNSET;
    }

    @Override
    public int getCurrentAdIndexInAdGroup() {
        return C.INDEX_UNSET;
    }

    @Override
    public long getContentPosition() {
        return 0;
    }

    @Override
    public long getContentBufferedPosition() {
        return 0;
    }

    @Override
    public AudioAttributes getAudioAttributes() {
        return AudioAttributes.DEFAULT;
    }

    @Override
    public void clearVideoSurface() {
    }

    @Override
    public void clearVideoSurface(Surface surface) {
    }

    @Override
    public void setVideoSurface(Surface surface) {
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {
    }

    @Override
    public VideoSize getVideoSize() {
        return VideoSize.UNKNOWN;
    }

    @Override
    public List<Cue> getCurrentCues() {
        return Collections.emptyList();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return DeviceInfo.UNKNOWN;
    }

    @Override
    public int getDeviceVolume() {
        return 0;
    }

    @Override
    public boolean isDeviceMuted() {
        return false;
    }

    @Override
    public void setDeviceVolume(int volume) {
    }

    @Override
    public void increaseDeviceVolume() {
    }

    @Override
    public void decreaseDeviceVolume() {
    }

    @Override
    public void setDeviceMuted(boolean muted) {
    }
}
