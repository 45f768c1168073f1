package app.fullscreen;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyvara.russia.FullScreenActivity;
import com.premium.russia.R;

/**
 * Reacts to the player choice in the full-screen screen: hides the retry button, then restarts
 * playback with the station's stream URL or its web link.
 */
public class RadioCheckListener implements RadioGroup.OnCheckedChangeListener{
    public final FullScreenActivity activity;

    public RadioCheckListener(FullScreenActivity activity){
        this.activity=activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Button retryButton = activity.retryButton;
        if (retryButton!=null)
            retryButton.setVisibility(View.GONE);

        // The embedded player plays station.streamUrl, the ExoPlayer choice station.webLink; each
        // checks its own link first.
        if (checkedId == R.id.embeddedRadioButton) {
            if(activity.station!=null && !activity.station.streamUrl.isEmpty()) {
                activity.streamUrl = activity.station.streamUrl;
                activity.startPlayback();
                Toast.makeText(activity, R.string.player_selected_vanilla, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, R.string.error_no_web_url, Toast.LENGTH_SHORT).show();
            }
        } else if (checkedId == R.id.exoPlayerRadioButton) {
            if(activity.station!=null && !activity.station.webLink.isEmpty()) {
                activity.streamUrl = activity.station.webLink;
                activity.startPlayback();
                Toast.makeText(activity, R.string.player_selected_exo, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, R.string.error_no_web_url, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
