/*
 * Wires the feedback dialog's buttons: sending an email through a chooser, rating the app in the
 * store, opening the privacy screen through BackStackHelper, and closing through a
 * SendButtonListener that holds this fragment. The message text's alignment follows the
 * "faSupportOnly" preference.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.channels.Prefs;

import com.cyvara.russia.BackStackHelper;
import com.google.android.material.button.MaterialButton;
import com.premium.russia.R;

public class FeedbackFragment extends BaseFragment {

    public Button sendFeedbackButton;
    public MaterialButton closeButton;
    public TextView messageText;
    public Button rateButton;
    public Button privacyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messagedialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up here, after onCreateView has inflated the layout.
        sendFeedbackButton = view.findViewById(R.id.sendFeedbackButton);
        messageText = view.findViewById(R.id.message);
        rateButton = view.findViewById(R.id.rateButton);
        closeButton = view.findViewById(R.id.closeButton);
        privacyButton = view.findViewById(R.id.privacyButton);

        closeButton.setOnClickListener(new SendButtonListener(this));

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // ACTION_SEND wrapped in a chooser lets the user pick the mail app each time; the
                // recipient and subject are prefilled.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Review from Persian TV Android");
                emailIntent.setType("text/html");
                startActivity(Intent.createChooser(emailIntent, requireContext().getString(R.string.send_email)));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the store app at this package. The flags keep it out of
                // history and open it in its own task. If no app handles the scheme, the resulting
                // ActivityNotFoundException opens the store's web page instead.
                Uri uri = Uri.parse("market://details?id=" + requireContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().getPackageName())));
                }
            }
        });
        // When "faSupportOnly" is true, the message is aligned to the end of the view; when it is
        // false or unset, to the start.
        if (Prefs.getPrefs().getBoolean("faSupportOnly", false)) {
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            messageText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PrivacyFragment is created on every tap and opened under the tag
                // "PrivacyFragment".
                final PrivacyFragment privacyFragment = new PrivacyFragment();
                BackStackHelper.open(requireActivity(), privacyFragment, "PrivacyFragment", true);
            }
        });
    }
}
