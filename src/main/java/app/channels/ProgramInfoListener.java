/*
 * Turns a programme guide reply into the player screen's text: the current programme, the next one
 * and a label saying when the next one starts. Each field falls back to an empty string or zero
 * when absent, and the views are written only while the player's fragment is still attached.
 */
package app.channels;

import android.view.View;

import com.android.volley.Response;
import com.cyvara.russia.R;

import org.json.JSONObject;

import app.callbacks.ProgramCallback;
import app.ui.PlayerFragment;

/**
 * Response listener for the programme-info endpoint. Fills the player's
 * programme views; missing fields fall back to empty values.
 */

public class ProgramInfoListener implements Response.Listener<JSONObject> {
    /**
     * Must be the PlayerFragment whose fragment views get filled; onResponse casts it to reach
     * them.
     */
    public final ProgramCallback listener;

    public ProgramInfoListener(ChannelRepository repo, ProgramCallback listener) {
        this.listener = listener;
    }

    public void onResponse(JSONObject response) {
        String nowPlaying = "";
        try {
            nowPlaying = response.getString("current_programm");
        } catch (Exception e) {
        }

        String upNext = "";
        try {
            upNext = response.getString("next_programm");
        } catch (Exception e) {
        }

        Double upNextStart = 0.0D;
        try {
            upNextStart = response.getDouble("time_start_next_programm");
        } catch (Exception e) {
        }

        // A guide that arrives after the info screen closed is dropped.
        if (listener != null && ((PlayerFragment) listener).fragment.isAdded()) {
            ((PlayerFragment) listener).fragment.loadingIndicator.setVisibility(View.GONE);

            // time_start_next_programm is treated as seconds and cut to whole seconds; 5430 gives
            // minutes 30 and hours 1, so the label is startsin, " 1", tvand, " &", then " 30" and
            // tvmin. Below one hour the hours part is left out.
            String hoursPart = "";
            int minutes = (((int) upNextStart.doubleValue()) / 60) % 60;
            int hours = ((int) upNextStart.doubleValue()) / 60 / 60;
            if (hours > 0) {
                hoursPart = " " + hours + " " + ((PlayerFragment) listener).fragment.getString(R.string.tvand) + " &";
            }
            String minutesPart = minutes + " " + ((PlayerFragment) listener).fragment.getString(R.string.tvmin);

            String startsInLabel = ((PlayerFragment) listener).fragment.getString(R.string.startsin) + hoursPart + " " + minutesPart;
            ((PlayerFragment) listener).fragment.statusText.setText(upNext);
            ((PlayerFragment) listener).fragment.timeText.setText(startsInLabel);
            ((PlayerFragment) listener).fragment.programTitleText.setText(nowPlaying);
        }
    }
}
