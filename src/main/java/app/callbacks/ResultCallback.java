/*
 * Delivers the outcome of a station-list load: the loaded stations, or an error message.
 */
package app.callbacks;

import app.model.Article;

import java.util.ArrayList;

/**
 * Answer of ChannelRepository.loadStations.
 */
public interface ResultCallback {
    void onSuccess(ArrayList<Article> stations);

    void onError(String message);
}
