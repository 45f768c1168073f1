/*
 * Keeps the app's channel lists in one shared instance and fetches the data that fills them over
 * Volley. loadStations parses the catalog into channels. It then calls categorizeChannels, which
 * rebuilds the primary, secondary and favourite lists from the stream id arrays held by
 * MainActivity and the saved favourite ids, so the query methods only return what the last load
 * and categorizing left behind. The remote config and country code calls block their thread on a
 * RequestFuture, while the catalog and programme guide calls answer through callbacks. All
 * requests share one lazily created queue built on the application context.
 */
package app.channels;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.callbacks.ProgramCallback;
import app.callbacks.ResultCallback;
import app.model.Article;
import app.model.Category;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.cyvara.russia.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the channel lists (all, primary, secondary, favourite, other).
 */
public class ChannelRepository {
    /**
     * Created eagerly at class load; getInstance returns this same object, and callers may also
     * read the field directly.
     */
    public static final ChannelRepository instance = new ChannelRepository();

    /**
     * Full parsed catalog; loadStations swaps in a new list rather than clearing this one, so a
     * caller holding the old reference keeps the old contents.
     */
    public ArrayList<Article> channels = new ArrayList<>();
    public ArrayList<Article> primaryChannels = new ArrayList<>();
    public ArrayList<Article> secondaryChannels = new ArrayList<>();
    public ArrayList<Article> favouriteChannels = new ArrayList<>();
    /**
     * Nothing in this class fills otherChannels; getChannelsByCategory returns it for ordinal 4
     * and getFavouriteChannels searches it along with channels.
     */
    public ArrayList<Article> otherChannels = new ArrayList<>();

    /** One request queue serves every request, so no call starts worker threads of its own. */
    private RequestQueue requestQueue;

    /**
     * Synchronized so two threads making their first request at once cannot build two queues; the
     * application context keeps the queue from holding on to an activity.
     */
    private synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static ChannelRepository getInstance() {
        return instance;
    }

    // ── Pure query methods ────────────────────────────────────────────────────

    public ArrayList<Article> getChannelsByCategory(Category category) {
        // Dispatches on the enum's position rather than its constants: ordinals 1 to 4 pick the
        // sub-lists, and ordinal 0 or any higher ordinal gets the full channels list. The live
        // field is returned, so a caller's changes reach the repository.
        switch (category.ordinal()) {
            case 1:
                return primaryChannels;
            case 2:
                return secondaryChannels;
            case 3:
                return favouriteChannels;
            case 4:
                return otherChannels;
            default:
                return channels;
        }
    }

    /**
     * Rebuilds primary, secondary and favourite lists from the current channels
     * list and the user's saved favourite ids.
     */
    public static void categorizeChannels(ChannelRepository repository) {
        // With no channels loaded the method returns before clearing, so the primary, secondary
        // and favourite lists keep whatever they held, even after a load that parsed zero rows.
        if (repository.channels == null || repository.channels.isEmpty()) return;

        repository.primaryChannels.clear();
        repository.secondaryChannels.clear();
        // Order follows the catalog, not the id arrays; a channel whose id appears twice in one
        // array is added twice, and one channel can land in both primary and secondary.
        for (Article ch : repository.channels) {
            for (String primaryId : MainActivity.primaryStreamIds) {
                if (ch.id.equals(primaryId)) {
                    repository.primaryChannels.add(ch);
                }
            }
            for (String secondaryId : MainActivity.streamIds) {
                if (ch.id.equals(secondaryId)) {
                    repository.secondaryChannels.add(ch);
                }
            }
        }

        // Favourites follow the order of the saved ids: with saved ids ["7","3"], channel 7 is
        // added before channel 3 whatever their catalog positions.
        repository.favouriteChannels.clear();
        ArrayList<String> saved = Prefs.getFavouriteIds();
        for (int i = 0; i < saved.size(); i++) {
            for (Article ch : repository.channels) {
                if (ch.id.equals(saved.get(i))) {
                    repository.favouriteChannels.add(ch);
                }
            }
        }
    }

    /**
     * Unlike categorizeChannels, this also searches otherChannels, rebuilds favouriteChannels in
     * place and returns that same list. A saved channel present in both channels and otherChannels
     * is added twice; with no saved ids the result is empty.
     */
    public ArrayList<Article> getFavouriteChannels() {
        favouriteChannels.clear();

        ArrayList<String> saved = Prefs.getFavouriteIds();
        ArrayList<Article> pool = new ArrayList<>();
        pool.addAll(channels);
        pool.addAll(otherChannels);

        for (int i = 0; i < saved.size(); i++) {
            for (Article ch : pool) {
                if (ch.id.equals(saved.get(i))) {
                    favouriteChannels.add(ch);
                }
            }
        }
        return favouriteChannels;
    }

    // ── Synchronous network operations ────────────────────────────────────────

    /**
     * Fetches the remote configuration JSON. Blocks the calling thread until
     * the response arrives. Returns {@code null} if the request fails.
     */
    public JSONObject fetchRemoteConfig(Context context) {
        // The future serves as both success and error listener, so get() either returns the parsed
        // object or throws with the Volley error wrapped inside.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                ApiConfig.REMOTE_CONFIG_URL,
                null, future, future);
        // Each attempt times out after 1000 ms, and at most 10 retries follow the first. A 401 or
        // 403 is rethrown so the request fails at once; any other status goes round again until
        // the retries run out. get() then throws and this returns null.
        request.setRetryPolicy(new RetryPolicy() {
            int retryCount = 0;
            public int getCurrentTimeout() { return 1000; }
            public int getCurrentRetryCount() { return retryCount; }
            public void retry(VolleyError error) throws VolleyError {
                if (++retryCount > 10) throw error;
                // With no HTTP response, as on a timeout or lost connection, returning normally
                // lets Volley send the request again.
                if (error.networkResponse == null) return;
                int statusCode = error.networkResponse.statusCode;
                if (statusCode == 401 || statusCode == 403) throw error;
                retry(error);
            }
        });
        // Volley hands results to the main thread, so get() below must run on a worker thread; on
        // the main thread it would block the very thread the reply needs.
        requestQueue(context).add(request);
        try {
            // get() has no time limit, so the wait ends only when the retry policy gives up or the
            // reply arrives; any failure, including interruption, becomes null.
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes one blocking request to a geo lookup service and returns the
     * "countryCode" field. Returns {@code null} if the request failed.
     */
    public String fetchCountryCode(boolean useSwiftGeo, Context context) {
        // The flag only chooses between two configured addresses; request, retry rules and parsing
        // are the same for both.
        String geoUrl = useSwiftGeo
                ? ApiConfig.SWIFT_GEO_URL
                : ApiConfig.GEO_URL;
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                geoUrl,
                null, future, future);
        // Same timeout and retry rules as the remote config request.
        request.setRetryPolicy(new RetryPolicy() {
            int retryCount = 0;
            public int getCurrentTimeout() { return 1000; }
            public int getCurrentRetryCount() { return retryCount; }
            public void retry(VolleyError error) throws VolleyError {
                if (++retryCount > 10) throw error;
                if (error.networkResponse == null) return;
                int statusCode = error.networkResponse.statusCode;
                if (statusCode == 401 || statusCode == 403) throw error;
                retry(error);
            }
        });
        requestQueue(context).add(request);
        try {
            JSONObject json = future.get();
            // A reply without a countryCode field throws JSONException here and also yields null,
            // so callers cannot tell a missing field from a network failure.
            return json.getString("countryCode");
        } catch (Exception e) {
            return null;
        }
    }

    // ── Asynchronous load methods (callback-based) ────────────────────────────

    /**
     * Fetches the channel catalog from the network, updates the internal lists
     * and calls the appropriate ResultCallback method on success or failure.
     * Some channel ids are left out unless all channels are enabled or no
     * filtering is required.
     */
    public void loadStations(Context context, ResultCallback callback) {
        String url;
        // Both flags are read once and captured by the response handler, so changing either
        // setting mid-request has no effect on this load. Example: all channels disabled and
        // filter required gives keepAllChannels false and the id filter below runs; if either all
        // channels are enabled or no filter is required, every row is kept.
        boolean allChannelsEnabled = NetworkUtils.isAllChannelsEnabled();
        boolean filterRequired = NetworkUtils.isFilterRequired(context);
        boolean keepAllChannels = allChannelsEnabled || !filterRequired;
        url = (!NetworkUtils.getStationsUrl().isEmpty() ? NetworkUtils.getStationsUrl() : "");
        Log.i("Downloader", "getStations: " + url);

        JsonObjectRequest stationsRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                response -> {
                    Log.i("getStations", "response: " + response.toString());
                    try {
                        // A reply without a channels array jumps straight to the Parse error
                        // callback, leaving channels and the derived lists as they were.
                        JSONArray rows = response.getJSONArray("channels");
                        ArrayList<Article> parsed = new ArrayList<Article>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // Each field is read on its own so one missing or mistyped field only
                            // falls back to its default instead of dropping the row; a missing
                            // logo becomes the literal "logo" and a missing id an empty string.
                            String name = "";
                            try { name = row.getString("name"); } catch (JSONException ignored) {}
                            String channelId = "";
                            try { channelId = row.getString("id"); } catch (JSONException ignored) {}
                            String stationIcon = "logo";
                            try { stationIcon = row.getString("logo"); } catch (JSONException ignored) {}
                            String streamHq = "";
                            try { streamHq = row.getString("stream_hq"); } catch (JSONException ignored) {}
                            String streamSd = "";
                            try { streamSd = row.getString("stream"); } catch (Exception ignored) {}
                            // The main stream is the first entry of stream_array; if that array is
                            // absent or empty it falls back to the stream field, and then to an
                            // empty string.
                            String mainStreamUrl = "";
                            try {
                                JSONArray streamArray = row.getJSONArray("stream_array");
                                mainStreamUrl = streamArray.getString(0);
                            } catch (Exception e1) {
                                try {
                                    mainStreamUrl = row.getString("stream");
                                } catch (Exception ignored) {}
                            }
                            Boolean isLink = false;
                            try { isLink = row.getBoolean("isLink"); } catch (JSONException ignored) {}
                            Article ch = new Article(
                                    name, streamSd, streamHq, mainStreamUrl,
                                    channelId, stationIcon, "", isLink, null, "");
                            // When filtering applies, rows whose id is in this fixed set are
                            // dropped; ids are compared as strings, and getString turns a numeric
                            // id such as 578 into "578", so it still matches.
                            if (keepAllChannels) {
                                parsed.add(ch);
                            } else {
                                if (!(ch.id.equals("578") || ch.id.equals("576") || ch.id.equals("534") ||
                                        ch.id.equals("812") || ch.id.equals("460") || ch.id.equals("708") ||
                                        ch.id.equals("659") || ch.id.equals("556") || ch.id.equals("601") ||
                                        ch.id.equals("582") || ch.id.equals("680"))) {
                                    parsed.add(ch);
                                }
                            }
                        }
                        // channels must be replaced before categorizeChannels runs, because that
                        // method reads repository.channels; the callback then receives the same
                        // list object channels now points to.
                        channels = parsed;
                        categorizeChannels(this);
                        callback.onSuccess(parsed);
                    } catch (JSONException e) {
                        // Only JSON errors outside the per-field reads land here, such as a
                        // missing channels array or a row that is not an object.
                        callback.onError("Parse error");
                    }
                },
                error -> {
                    Log.i("getStations", "onErrorResponse: " + error.toString());
                    callback.onError("Network error");
                }) {
            // Every catalog request carries the User-Agent from NetworkUtils, and these are the
            // only headers this override supplies.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("User-Agent", NetworkUtils.getUserAgent());
                return map;
            }
        };
        requestQueue(context).add(stationsRequest);
    }

    /**
     * Requests the programme guide of one channel from the stored EPG address. ProgramInfoListener
     * fills the views; a failure goes to the callback.
     */
    public void getChannelEPGs(Activity activity, ProgramCallback callback, String channelId) {
        // The channel id is appended straight onto the stored EPG address, which must already end
        // where the id belongs; with nothing stored the URL is the bare channel id.
        String url = Prefs.prefs.getString("KEY_EPG_URL", "") + channelId;
        Log.i("getChannelEPGs", "url: " + url);
        JsonObjectRequest epgRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new ProgramInfoListener(this, callback),
                error -> callback.onError(error.toString()));
        requestQueue(activity).add(epgRequest);
    }
}
