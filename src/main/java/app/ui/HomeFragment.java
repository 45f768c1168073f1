/*
 * Shows the station list. After inflation it sets up the RecyclerView with a StationsAdapter and
 * wires the category buttons. Each button replaces the adapter's contents with a list taken from
 * the shared ChannelRepository at tap time. The feedback button pushes FeedbackFragment on the
 * back stack. The view also starts the catalog load, which fills the adapter on success or shows a
 * long toast on failure.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultCallback;
import app.channels.ChannelRepository;
import app.model.Article;
import app.model.Category;
import app.stations.StationsAdapter;

import com.cyvara.russia.BackStackHelper;
import com.premium.russia.R;

import java.util.ArrayList;

/**
 * The station list (tag "StationsFragment"): loads the catalog, lets the user pick a category and
 * leads to the feedback screen.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Set in onViewCreated; the error callback reads its context.
     */
    public RecyclerView stationsList;
    public StationsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        stationsList = view.findViewById(R.id.stationsList);
        stationsList.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new StationsAdapter(requireActivity(), true);
        stationsList.setAdapter(adapter);

        // The shared singleton, so every button and the load work on the same repository.
        ChannelRepository repository = ChannelRepository.instance;
        view.findViewById(R.id.categoryAll).setOnClickListener(v -> adapter.updateStations(repository.getChannelsByCategory(Category.ALL)));
        view.findViewById(R.id.categoryPrimary).setOnClickListener(v -> adapter.updateStations(repository.getChannelsByCategory(Category.PRIMARY)));
        view.findViewById(R.id.categorySecondary).setOnClickListener(v -> adapter.updateStations(repository.getChannelsByCategory(Category.SECONDARY)));
        // Favourites come from their own method, not from getChannelsByCategory.
        view.findViewById(R.id.categoryFavourites).setOnClickListener(v -> adapter.updateStations(repository.getFavouriteChannels()));
        // Added to the back stack, so back returns to this list.
        view.findViewById(R.id.feedbackButton).setOnClickListener(v ->
                BackStackHelper.open(requireActivity(), new FeedbackFragment(), "FeedbackFragment", true));

        repository.loadStations(requireContext(), new ResultCallback() {
            @Override
            public void onSuccess(ArrayList<Article> stations) {
                // Replaces whatever a category button may have put in the adapter before the load
                // ended.
                adapter.updateStations(stations);
            }

            @Override
            public void onError(String message) {
                // Uses the list's context rather than requireContext, which throws if the fragment
                // is no longer attached when the callback runs. The text is the stations_error
                // string, a space, then the message.
                Toast.makeText(stationsList.getContext(), stationsList.getContext().getString(R.string.stations_error) + " " + message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
