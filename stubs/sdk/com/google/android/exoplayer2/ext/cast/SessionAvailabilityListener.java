// Stand-in for ExoPlayer's cast extension (extension-cast 2.14.2), which no registry serves.
package com.google.android.exoplayer2.ext.cast;

/**
 * Told when a Cast session starts or ends.
 */
public interface SessionAvailabilityListener {

    /** A Cast session has started. */
    void onCastSessionAvailable();

    /** The Cast session has ended. */
    void onCastSessionUnavailable();
}
