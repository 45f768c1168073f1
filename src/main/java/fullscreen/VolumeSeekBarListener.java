package fullscreen;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.cyvara.russia.FullScreenActivity;

/**
 * The 0-100 volume bar of the player: sets the music stream volume and the speaker icon, and
 * keeps the controls on screen while the bar is dragged.
 */
public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final FullScreenActivity activity;
    public final AudioManager audioManager;

    public VolumeSeekBarListener(FullScreenActivity activity, AudioManager audioManager) {
        this.activity = activity;
        this.audioManager = audioManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's moves set the volume: the bar is also set from the volume itself.
        if (fromUser) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // This maps 0-100 onto the stream's steps, rounding down: with a max of 15, progress
            // 50 gives 7. Flag 0 shows no system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * maxVolume / 100, 0);
            activity.updateVolumeIcon(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // This drops every pending uiHandler message, including the scheduled hide, so the
        // controls stay up while dragging.
        activity.uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The hide timer restarts only once the drag ends.
        activity.scheduleControlsHide();
    }
}
