/*
 * Shows the privacy policy from the URL stored under "KEY_PRIVACY_URL" in a web view, or the
 * bundled fallback text when that URL is not well formed. The close button is handled by a
 * PrivacyButtonListener.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.channels.Prefs;

import com.google.android.material.button.MaterialButton;
import com.premium.russia.R;

import java.net.MalformedURLException;
import java.net.URL;

public class PrivacyFragment extends BaseFragment {

    public WebView webView;
    public MaterialButton closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacydialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        closeButton = view.findViewById(R.id.closeButton);
        webView = view.findViewById(R.id.webView);

        closeButton.setOnClickListener(new PrivacyButtonListener(this));

        TextView fallbackText = view.findViewById(R.id.fallbackText);
        // Lets the fallback text scroll within its own view when it is longer than the space
        // given.
        fallbackText.setMovementMethod(new ScrollingMovementMethod());
        SharedPreferences mPrefs = Prefs.getPrefs();
        // The empty default has no protocol, so new URL throws and the fallback text is shown.
        String privacyUrl = mPrefs.getString("KEY_PRIVACY_URL", "");
        try {
            // only a well-formed URL is shown in the web view, otherwise the bundled text is shown
            URL privacyLink = new URL(privacyUrl);
            webView.setVisibility(View.VISIBLE);
            fallbackText.setVisibility(View.GONE);
            // A plain WebViewClient keeps the page, and any links followed from it, inside this
            // web view instead of handing them to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(privacyUrl);
        } catch (MalformedURLException m) {
            webView.setVisibility(View.GONE);
            fallbackText.setVisibility(View.VISIBLE);
        }

    }
}
