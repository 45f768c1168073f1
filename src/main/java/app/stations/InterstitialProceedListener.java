package app.stations;

import android.content.Intent;
import android.net.Uri;

import app.model.Article;
import app.model.Category;

import com.cyvara.russia.FullScreenActivity;

/**
 * Runs when the ad flow of a row ends: an ad row opens its web link, any other row the player.
 */
public class InterstitialProceedListener {
    public final StationsAdapter adapter;

    public InterstitialProceedListener(StationsAdapter adapter) {
        this.adapter = adapter;
    }

    public void onProceed() {
        // selectedPosition is read when the ad flow ends, not at click time, so it must still
        // point at the tapped row.
        Article station = adapter.stations.get(adapter.selectedPosition);
        if (station.category == Category.ADS) {
            // The ad link opens in whatever app handles the link, such as a browser.
            adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(station.webLink)));
        } else {
            Intent intent = new Intent(adapter.activity, FullScreenActivity.class);
            intent.putExtra("current_station", station);
            adapter.activity.startActivity(intent);
        }
    }
}
