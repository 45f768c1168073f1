/*
 * Tests the feedback and privacy screens of MainActivity under Robolectric, against a
 * StandInServer that serves stubs/data for each test and is stopped afterwards. Each test launches
 * the main screen and opens the feedback fragment from the list's feedback button. It then checks
 * the intents the buttons start, the text alignment and which privacy view is shown. The click
 * helper idles the main looper after every click, so the fragment changes that click commits have
 * run before the tag lookup.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.channels.Prefs;

import com.cyvara.russia.MainActivity;
import com.cyvara.russia.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/** The feedback screen, opened from the station list, and the privacy screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPrivacyTest {
    StandInServer server;
    MainActivity main;

    @Before
    public void launch() throws Exception {
        server = AppHost.startServer(new File("stubs/data"));
        main = AppHost.launch().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    Fragment click(View button, String tag) {
        button.performClick();
        // Fragment transactions committed by the click run from the main looper. Idling it first
        // lets the lookup find a fragment just added, or get null for one just removed.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    FeedbackFragment feedback() {
        return (FeedbackFragment) click(main.findViewById(R.id.feedbackButton), "FeedbackFragment");
    }

    @Test
    public void feedbackSendsMailRatesAndCloses() {
        FeedbackFragment feedback = feedback();
        // Without faSupportOnly the message aligns to the view start; the second test sets the
        // flag and expects the end instead.
        assertEquals(View.TEXT_ALIGNMENT_VIEW_START, feedback.messageText.getTextAlignment());

        feedback.sendFeedbackButton.performClick();
        // getNextStartedActivity hands back started intents in order. The send button starts a
        // chooser whose EXTRA_INTENT carries the mail intent with its recipients and subject.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Review from Persian TV Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        feedback.rateButton.performClick();
        // Activity checks are off in this test, so the store URI is started as is and no fallback
        // is taken.
        assertEquals("market://details?id=com.cyvara.russia", shadowOf(main).getNextStartedActivity().getDataString());

        // Closing removes the feedback fragment, so the tag lookup gives null and the station list
        // is visible again.
        assertNull(click(feedback.closeButton, "FeedbackFragment"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("StationsFragment").isVisible());
    }

    @Test
    public void rateFallsBackToTheWebPageAndFaSupportAlignsToTheEnd() {
        Prefs.prefs.edit().putBoolean("faSupportOnly", true).commit();
        // A browser answers http, no store app answers market://.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("browser", "Browser");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, Robolectric fails to start any intent that no registered
        // activity resolves. Only the browser's http filter resolves here, so the rate button has
        // to fall back to the web page.
        shadowOf(main.getApplication()).checkActivities(true);

        FeedbackFragment feedback = feedback();
        assertEquals(View.TEXT_ALIGNMENT_VIEW_END, feedback.messageText.getTextAlignment());
        feedback.rateButton.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.cyvara.russia",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyShowsThePageOrTheBundledTextAndCloses() throws Exception {
        FeedbackFragment feedback = feedback();
        // Three cases: a URL starting with https, an empty string and a URL without a scheme. Only
        // the first counts as a page.
        for (String url : new String[]{"https://example.com/privacy", "", "example.com/privacy"}) {
            Prefs.prefs.edit().putString("KEY_PRIVACY_URL", url).commit();
            PrivacyFragment privacy = (PrivacyFragment) click(feedback.privacyButton, "PrivacyFragment");
            boolean page = url.startsWith("https");
            assertEquals(page ? View.VISIBLE : View.GONE, privacy.webView.getVisibility());
            assertEquals(page ? View.GONE : View.VISIBLE, privacy.getView().findViewById(R.id.fallbackText).getVisibility());
            // A null last loaded URL shows that the web view never loaded anything in the two
            // fallback cases.
            assertEquals(page ? url : null, shadowOf(privacy.webView).getLastLoadedUrl());

            // The same feedback fragment serves every iteration, so closing the privacy screen
            // must leave it visible for the next click on privacyButton.
            assertNull(click(privacy.closeButton, "PrivacyFragment"));
            assertTrue(feedback.isVisible());
        }
    }
}
