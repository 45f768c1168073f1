/*
 * Shows one channel's info screen built from fragment arguments: name, a fixed description line,
 * the logo and a current program title. When a channel id is given, the title comes from a
 * ChannelRepository getChannelEPGs request, with a PlayerFragment as its callback carrying the
 * channel index, category index and category name. Otherwise updateProgramTitle fills it in from
 * the categoryNames table. For Category.OTHERS, that fallback is posted with a 400 ms delay on the
 * main thread instead of making the request. The close button is handled by a RefreshListener
 * holding this fragment.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.channels.ChannelRepository;
import app.model.Category;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.premium.russia.R;

public class ChannelInfoFragment extends BaseFragment {

    public TextView descriptionText;
    public MaterialButton closeButton;

    public TextView channelNameText;
    public TextView timeText;
    public String currentProgram = "";
    public TextView statusText;
    public ImageView logoView;
    public TextView programTitleText;
    public CircularProgressIndicator loadingIndicator;
    public Category category = Category.ALL;
    /**
     * Fallback program titles, indexed by channel position plus the category argument; 16 entries,
     * indices 0 to 15.
     */
    public String[] categoryNames = {
            "Новости",
            "Рекламные объявления\n" +
                    "Новости",
            "Прогноз погоды",
            "Время музыки",
            "Обзор фильма крупным планом",
            "Апарат",
            "Новости",
            "Прогноз погоды",
            "Кино ветер унесет нас\n" +
                    "Рекламные объявления",
            "Жить вместе\n" +
                    "Новости",
            "Друзья говорят",
            "Прогноз погоды\n" +
                    "Новости",
            "Advertisements\n" +
                    "Новости",
            "Математика Алекса",
            "Новости",
            "Новости"
    };

    public ChannelInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.infodialog_fragment, container, false);
        descriptionText = ret.findViewById(R.id.title);
        closeButton = ret.findViewById(R.id.closeButton);
        logoView = ret.findViewById(R.id.channelLogo);
        loadingIndicator = ret.findViewById(R.id.loadingIndicator);
        programTitleText = ret.findViewById(R.id.programTitle);
        timeText = ret.findViewById(R.id.time);
        statusText = ret.findViewById(R.id.status);

        // Placeholder texts, shown until a guide result or the fallback replaces them.
        programTitleText.setText("Current Programs on this channel:");
        statusText.setText("Loading ...");

        channelNameText = ret.findViewById(R.id.channelName);
        TextView bulletPoints = ret.findViewById(R.id.bulletPoints);

        closeButton.setOnClickListener(new RefreshListener(this));

        Bundle arguments = getArguments();

        if (arguments != null) {
            String description = arguments.getString("stationDescription");
            String enDescription = arguments.getString("enStationDescription");
            String logoUrl = arguments.getString("logoURL");
            String enName = arguments.getString("enName");
            String categoryName = arguments.getString("desc");
            currentProgram = arguments.getString("currentDesc");
            // getInt returns 0 for a missing key, so an absent "category" or "pos" contributes 0
            // to the fallback index.
            int defaultIndex = arguments.getInt("category");
            int channelIndex = arguments.getInt("pos");
            String chId = arguments.getString("channel_id");
            category = (Category) arguments.get("category");

            if (chId != null && !chId.isEmpty()) {
                statusText.setText("Loading ...");
                programTitleText.setText("Loading ...");
                loadingIndicator.setVisibility(View.VISIBLE);
                Log.i("setupEPGData", "setupEPGData --- tabCategory:  " + category);
                if (category == Category.OTHERS) {
                    // Runs the fallback after 400 ms on the main looper; the isAdded check in
                    // updateProgramTitle covers a screen that is gone by then.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new Runnable() {
                        public void run() {
                            updateProgramTitle(channelIndex, defaultIndex, categoryName);
                        }
                    }, 400);
                } else {
                    ChannelRepository.getInstance().getChannelEPGs(requireActivity(), new PlayerFragment(this, channelIndex, defaultIndex, categoryName), chId);
                }

            } else {
                // Without a channel id there is no guide request, so the fallback title is filled
                // in at once.
                updateProgramTitle(channelIndex, defaultIndex, categoryName);
            }

            descriptionText.setText(description);
            channelNameText.setText(enName + " Channel");

            descriptionText.setText(enDescription);

            descriptionText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            descriptionText.setText("For more information please visit channel's website.");

            logoView.setImageDrawable(null);

            // A logoUrl containing "http" is fetched with default_art as placeholder and error
            // image. Otherwise it is resolved as a drawable name in this package, without those
            // defaults.
            if (logoUrl.contains("http")) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.default_art);
                options.error(R.drawable.default_art);

                RequestManager requestManager = Glide.with(requireContext());
                requestManager.applyDefaultRequestOptions(options);

                // remote logo loaded as a drawable from its URL
                RequestBuilder<Drawable> request = requestManager.load(logoUrl);
                request.into(logoView);
            } else {
                RequestOptions options = new RequestOptions();

                RequestManager requestManager = Glide.with(requireActivity());
                requestManager.applyDefaultRequestOptions(options);

                requestManager.load(requireContext().getResources().getIdentifier(logoUrl, "drawable",
                        requireContext().getPackageName())).into(logoView);
            }
        }


        return ret;
    }

    /**
     * Fills the title and status when no guide data is used. The index is channelIndex +
     * defaultIndex, so 3 + 2 gives categoryNames[5], while a sum of 16 or more, or a negative sum,
     * uses entry 0. A non-empty categoryName then overrides the table entry, and a non-empty
     * currentProgram replaces the "---" status.
     */
    public final void updateProgramTitle(int channelIndex, int defaultIndex, String categoryName) {
        // The screen may have been closed before the fallback or the guide's failure arrives.
        if (!isAdded()) return;

        int index = channelIndex + defaultIndex;

        statusText.setText("---");

        if (categoryNames.length > index && index >= 0) {
            programTitleText.setText(categoryNames[index]);
        } else {
            programTitleText.setText(categoryNames[0]);
        }

        if (categoryName != null && !categoryName.isEmpty() ) {
            programTitleText.setText(categoryName);
        }

        timeText.setText(getString(R.string.close));

        if (!TextUtils.isEmpty(currentProgram))
            statusText.setText(currentProgram);
    }

}
