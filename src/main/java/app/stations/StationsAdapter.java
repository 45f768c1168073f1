/*
 * Feeds a RecyclerView of station rows, each with a logo, title, subtitle, favourite toggle and
 * info button. Optional ad rows, read from preferences, are placed ahead of the stations.
 * updateStations rebuilds the shared stations list in place and notifies the view, and
 * onBindViewHolder and every click handler read that list by position. The info button goes
 * through showInterstitial, which records the tapped position, hands the adapter to a proceed
 * listener on the shared InterstitialAdManager, and then either shows an ad or lets the manager
 * proceed without one. Favourites are persisted through Prefs as a list of station ids.
 */
package app.stations;

import El.AdsPresenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.channels.InterstitialAdManager;
import app.channels.Prefs;
import app.model.Article;
import app.model.Category;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.ironsource.mediationsdk.IronSource;
import com.premium.russia.R;

import java.util.ArrayList;

import util.EnumOrdinals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list read by position during binding and in click handlers; updateStations clears
     * and refills this same instance rather than replacing it.
     */
    public ArrayList<Article> stations = new ArrayList<>();
    public String tag = "StationsAdapter";
    public Activity activity;
    /**
     * Position of the last tapped row, set by showInterstitial before the ad decision; the proceed
     * listener is given this adapter, so the position is reachable from there.
     */
    public int selectedPosition;

    /**
     * Registers the shared InterstitialAdManager as the IronSource interstitial listener, so each
     * new adapter sets the same singleton again.
     */
    public StationsAdapter(Activity activity, Boolean isInit) {
        this.activity = activity;
        Log.i("cdmec,rel,cle", "StationsAdapter");

        Log.i("loadAds", "loadAds: ");

        IronSource.setInterstitialListener(InterstitialAdManager.getInstance());

    }

    /**
     * Chooses between proceeding at once and showing an interstitial first: disabled ads or a
     * too-recent ad proceed immediately, otherwise the ad provider ordinal picks which
     * interstitial path runs.
     */
    public final void showInterstitial(int position, boolean openLink) {
        SharedPreferences mPrefs = Prefs.getPrefs();

        this.selectedPosition = position;

        InterstitialAdManager adManager = InterstitialAdManager.getInstance();
        // The listener and activity are overwritten on the singleton on every call, so the most
        // recent adapter and activity receive the proceed callback.
        adManager.listener = new InterstitialProceedListener(this);
        adManager.activity = activity;
        // The interval is stored in seconds and defaults to 0, which allows an ad on every tap.
        // With 30, an ad shown at time T blocks another until T + 30000 ms. A lastShownAt of 0
        // means no ad has been shown yet, so the time check is skipped.
        int interval = mPrefs.getInt("KEY_AD_Interstitial_Interval", 0);
        if (!Prefs.isAdsEnabled()) {
            adManager.proceedWithoutAd();
        } else if (adManager.lastShownAt + interval * 1000 > System.currentTimeMillis() && adManager.lastShownAt != 0L) {
            // the minimum time between two interstitials has not passed yet
            adManager.proceedWithoutAd();
        } else {
            // Ordinal 1 takes the Facebook interstitial path; ordinal 0 and any other value go to
            // showDefaultInterstitial.
            int provider = EnumOrdinals.ordinal(Prefs.getAdProvider());
            if (provider != 0) {
                // After 15 or more load attempts, the Facebook path is abandoned in favour of the
                // default interstitial.
                if (provider != 1) {
                    adManager.showDefaultInterstitial();
                } else if (adManager.loadAttempts >= 15) {
                    adManager.showDefaultInterstitial();
                } else {
                    InterstitialAd facebookAd = adManager.facebookInterstitial;
                    // Only a loaded ad that has not been invalidated is shown. lastShownAt is
                    // stamped so the interval check above applies to the next tap.
                    if (facebookAd != null && facebookAd.isAdLoaded() && !adManager.facebookInterstitial.isAdInvalidated()) {
                        AdsPresenter.show();
                        adManager.lastShownAt = System.currentTimeMillis();
                    } else {
                        // With no ad ready, the user proceeds immediately while a new Facebook
                        // interstitial is requested for a later tap.
                        adManager.proceedWithoutAd();
                        adManager.loadFacebookInterstitial(adManager.activity);
                    }
                }
            } else {
                adManager.showDefaultInterstitial();
            }
        }
    }

    /**
     * A filled heart marks a favourite and the outline icon a non-favourite; this is called on
     * bind and after each toggle.
     */
    public void setFavoriteIcon(boolean favorite, MaterialButton favoriteButton) {
        if (favorite) {
            favoriteButton.setIconResource(R.drawable.ic_fill_heart);
        } else {
            favoriteButton.setIconResource(R.drawable.ic_baseline_favorite_24);
        }
    }

    /**
     * Caches the row's subviews once per inflated item_station layout; the itemView field holds
     * the same view passed to the base class.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView titleView;
        public TextView subtitleView;
        public MaterialCardView cardView;
        public MaterialButton favoriteButton;
        public MaterialButton infoButton;
        public View itemView;

        public StationViewHolder(View view) {
            super(view);
            this.logoView = view.findViewById(R.id.logo);
            this.titleView = view.findViewById(R.id.title);
            this.infoButton = view.findViewById(R.id.infoButton);

            this.cardView = view.findViewById(R.id.showImageCard);
            this.favoriteButton = view.findViewById(R.id.favoriteButton);
            this.subtitleView = view.findViewById(R.id.subtitle);
            this.itemView = view;
        }
    }

    /**
     * Rebuilds the list as ad entries first, then newStations, and redraws the whole range.
     */
    public void updateStations(ArrayList<Article> newStations) {
        ArrayList<Article> articleFinal = new ArrayList<Article>();

        SharedPreferences mPrefs = Prefs.getPrefs();
        String adsJSONArrayString = mPrefs.getString("adsJSONArray", "");
        ArrayList<Article> articles = new ArrayList<>();


        Log.i("getAdsArray", "getAdsArray: " + adsJSONArrayString);
        if (adsJSONArrayString != null && !adsJSONArrayString.isEmpty()) {

            try {
                // Ad entries come from a JSON array string in preferences. Each missing or
                // mistyped key keeps its default, so {"name":"A","id":7} becomes name "A", id "7",
                // logo "logo", an empty link and description, and isLink false.
                JSONArray jsonArray = new JSONArray(adsJSONArrayString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String name = "";
                    String id = "";
                    String logoUrl = "logo";
                    String webLink = "";
                    String desc = "";
                    boolean isLink = false;
                    try {
                        name = obj.getString("name");
                    } catch (JSONException jex) {
                    }
                    try {
                        id = String.valueOf(obj.getInt("id"));
                    } catch (JSONException jex) {
                    }
                    try {
                        logoUrl = obj.getString("logoURL");
                    } catch (JSONException jex) {
                    }
                    try {
                        webLink = obj.getString("webLink");
                    } catch (JSONException jex) {
                    }
                    try {
                        desc = obj.getString("desc");
                    } catch (JSONException jex) {
                    }
                    try {
                        isLink = obj.getBoolean("isLink");
                    } catch (JSONException jex) {
                    }
                    // Ad rows get Category.ADS, which onBindViewHolder uses to hide the card.
                    // Their default logo "logo" contains no "http", so it is looked up as a
                    // drawable name.
                    Article ad = new Article(name, webLink, "", null, id, logoUrl, desc, isLink, Category.ADS, "");
                    articles.add(ad);
                }
            } catch (JSONException jsonException) {
                // A malformed array or a non-object element ends parsing; entries added before the
                // failure are still kept.
                jsonException.printStackTrace();
                Log.i("getAdsArray", "getAdsArray: " + jsonException.toString());
            }
        }

        if (!articles.isEmpty()) {
            articleFinal.addAll(articles);
        }
        articleFinal.addAll(newStations);

        // The old size is taken before clearing, so the removal notice covers exactly the rows
        // shown before. All new rows are then announced as inserted from position 0.
        int start = 0, count = 0;
        if (stations != null) {
            count = stations.size();
            stations.clear();
            stations.addAll(articleFinal);
        }

        notifyItemRangeRemoved(start, count);
        notifyItemRangeInserted(start, articleFinal.size());
    }

    @Override
    public int getItemCount() {
        return this.stations.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final StationViewHolder holder = (StationViewHolder) viewHolder;
        if (stations.isEmpty()) {
            return;
        }
        // Favourite state comes from the stored id list, matched against the station's id string.
        boolean favorite = Prefs.getFavouriteIds().contains(stations.get(position).id);


        setFavoriteIcon(favorite, holder.favoriteButton);


        // Listeners are set again on every bind because holders are recycled; each one captures
        // the position it was bound at.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial(position, true);
            }
        });
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id list is re-read on each click, so the toggle follows the stored state. It
                // is saved back before the icon changes.
                ArrayList<String> favouritesIds = Prefs.getFavouriteIds();
                boolean isFavourite = !favouritesIds.isEmpty() && favouritesIds.contains(stations.get(position).id);

                if (isFavourite) {
                    favouritesIds.remove(stations.get(position).id);
                    Prefs.saveFavouriteIds(favouritesIds);
                    setFavoriteIcon(false, holder.favoriteButton);
                    Toast.makeText(activity, stations.get(position).name + " " + activity.getString(R.string.removed_to_fav), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, stations.get(position).name + " " + activity.getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    favouritesIds.add(stations.get(position).id);
                    Prefs.saveFavouriteIds(favouritesIds);
                    setFavoriteIcon(true, holder.favoriteButton);
                }
            }
        });

        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(new StationClickListener(this, position));

        final Article station = this.stations.get(position);
        holder.titleView.setText(station.name);
        holder.subtitleView.setText(station.description);
        // Clearing the old image first keeps a recycled row from showing the previous station's
        // logo while the new one loads.
        holder.logoView.setImageDrawable(null);


        // The spinner placeholder and the default_art error image are applied as default options
        // on the request manager, so both branches below use them.
        RequestOptions options = new RequestOptions();

        // spinning placeholder shown while the logo loads
        CircularProgressDrawable loadingSpinner = new CircularProgressDrawable(activity);
        loadingSpinner.setStrokeWidth(5.0F);
        loadingSpinner.setCenterRadius(40.0F);
        int[] colors = {Color.parseColor("#FF9F0A")};
        loadingSpinner.setColorSchemeColors(colors);
        loadingSpinner.start();
        options.placeholder(loadingSpinner);
        options.error(R.drawable.default_art);


        // A logoUrl containing "http" is loaded remotely; anything else is treated as a drawable
        // resource name in this package.
        if (station.logoUrl.contains("http")) {
            RequestManager requestManager = Glide.with(activity);
            requestManager.applyDefaultRequestOptions(options);
            RequestBuilder<Drawable> request = requestManager.load(station.logoUrl).fitCenter();
            // Both callbacks return false, so Glide still places the loaded image or the error
            // drawable into the view after the texts are set again.
            RequestListener<Drawable> loadListener = new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.titleView.setText(station.name);
                    holder.subtitleView.setText(station.description);
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.titleView.setText(station.name);
                    holder.subtitleView.setText(station.description);
                    return false;
                }
            };
            request.listener(loadListener);
            request.into(holder.logoView);
        } else {
            RequestManager requestManager = Glide.with(activity);
            requestManager.applyDefaultRequestOptions(options);
            // bundled logo referenced by drawable name
            RequestBuilder<Drawable> request = requestManager.load(activity.getResources().getIdentifier(station.logoUrl, "drawable", activity.getPackageName()));
            request.fitCenter().into(holder.logoView);
        }

        // Ad rows hide the card view. Station rows must make it visible again because a recycled
        // holder may come from an ad row.
        if (station.category == Category.ADS) {
            holder.cardView.setVisibility(View.GONE);
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Log.i("cdmec,rel,cle", "onCreateViewHolder");

        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        return new StationViewHolder(inflater.inflate(R.layout.item_station, parent, false));
    }
}
