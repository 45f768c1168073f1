/*
 * When a row is clicked, copies fields of the station at the stored position into an argument
 * bundle. It then opens ChannelInfoFragment over the list through BackStackHelper, on the back
 * stack, so back returns to the list.
 */
package app.stations;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.model.Article;
import app.ui.ChannelInfoFragment;

import com.cyvara.russia.BackStackHelper;

/**
 * Row click: opens the info screen of that station.
 */
public class StationClickListener implements View.OnClickListener {
    public final StationsAdapter adapter;
    /**
     * An index into adapter.stations, read at click time, so the adapter's current list must still
     * hold it.
     */
    public final int position;

    public StationClickListener(StationsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Article station = adapter.stations.get(position);
        Bundle arguments = new Bundle();
        arguments.putString("stationDescription", station.description);
        // The English description gets the same text as the plain one.
        arguments.putString("enStationDescription", station.description);
        arguments.putString("logoURL", station.logoUrl);
        arguments.putString("enName", station.name);
        arguments.putString("channel_id", station.id);
        // The Category enum is passed as a Serializable value.
        arguments.putSerializable("category", station.category);
        arguments.putInt("pos", position);

        ChannelInfoFragment fragment = new ChannelInfoFragment();
        fragment.setArguments(arguments);
        // The cast requires the adapter's activity to be a FragmentActivity, or a
        // ClassCastException is thrown.
        BackStackHelper.open((FragmentActivity) adapter.activity, fragment, "ChannelInfoFragment", true);
    }
}
