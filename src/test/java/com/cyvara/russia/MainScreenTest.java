/*
 * Tests MainActivity behaviour around the station list: the welcome dialog driven by config.json,
 * the back button from the list and from the info and feedback screens with its exit confirmation,
 * and the start counter that triggers an in-app review request. Each test serves a copy of
 * stubs/data from a temporary folder and edits its config.json by string replacement before
 * launching. BackStackHelper.activity and the shadow dialog record are both static and are reset
 * in setup, so dialogs and back handling from an earlier test cannot leak in.
 */
package com.cyvara.russia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AppHost;
import standin.StandInServer;

/** The main screen: welcome dialog, back and exit, review prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServerOnCopy(tmp.getRoot());
        BackStackHelper.activity = null;
        ShadowDialog.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void config(String from, String to) throws Exception {
        AppHost.edit(tmp.getRoot(), "config.json", from, to);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void welcomeDialogShowsTheConfigTextsAndEachButtonClosesIt() throws Exception {
        // Turns the welcome dialog on; its title, text and button labels come from the config.
        config("\"welcomeEnabled\": false", "\"welcomeEnabled\": true");
        AppHost.launch();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals("Добро пожаловать", text(welcome, R.id.welcomeTitle));
        assertEquals("Смотрите каналы в прямом эфире.", text(welcome, R.id.welcomeTextContent));
        assertEquals("Хорошо", text(welcome, R.id.welcomeBtnOK));
        assertEquals("Закрыть", text(welcome, R.id.welcomeBtnCancel));
        welcome.findViewById(R.id.welcomeBtnCancel).performClick();
        assertFalse(welcome.isShowing());

        // An empty cancel label hides the cancel button, leaving only OK to close the dialog.
        config("\"Закрыть\"", "\"\"");
        AppHost.launch();
        welcome = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, welcome.findViewById(R.id.welcomeBtnCancel).getVisibility());
        welcome.findViewById(R.id.welcomeBtnOK).performClick();
        assertFalse(welcome.isShowing());

        config("\"welcomeEnabled\": true", "\"welcomeEnabled\": false");
        AppHost.launch();
        // With the dialog turned off no new dialog is shown, so the latest one is still the dialog
        // from the previous launch.
        assertSame(welcome, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksBeforeExitAndLeavesInfoAndFeedbackForTheList() {
        MainActivity main = AppHost.launch().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Back on the station list asks before exiting; the negative button keeps the activity
        // running.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitUntil(() -> !exit.isShowing(), 5000);
        assertFalse(main.isFinishing());

        RecyclerView list = main.findViewById(R.id.stationsList);
        // Position 2 is the first channel row, after the ad rows; scrolling makes sure its view
        // holder exists.
        list.scrollToPosition(2);
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null, 5000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.waitUntil(() -> fragments.findFragmentByTag("ChannelInfoFragment") != null, 5000);
        // Back on the info screen returns to the list instead of asking to exit.
        main.onBackPressed();
        AppHost.waitUntil(() -> fragments.findFragmentByTag("ChannelInfoFragment") == null, 5000);

        main.findViewById(R.id.feedbackButton).performClick();
        AppHost.waitUntil(() -> fragments.findFragmentByTag("FeedbackFragment") != null, 5000);
        // The bar is taken as the first child of the fragment container's parent, and its own
        // first child is clicked as the back control. This depends on the order in the layout.
        View bar = ((ViewGroup) main.findViewById(R.id.fragmentContainerView).getParent()).getChildAt(0);
        ((ViewGroup) bar).getChildAt(0).performClick();
        AppHost.waitUntil(() -> fragments.findFragmentByTag("FeedbackFragment") == null, 5000);
        assertNotNull(fragments.findFragmentByTag("StationsFragment"));

        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button confirms the exit and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(main::isFinishing, 5000);
    }

    @Test
    public void reviewIsRequestedOnTheCountedStartsAndTheCounterStopsAt271() {
        ActivityController<MainActivity> main = AppHost.launch();
        // The start counter lives in its own preferences file and is 1 after the first launch.
        SharedPreferences rater = main.get().getSharedPreferences("APP_RATER_KEY_PREF", Context.MODE_PRIVATE);
        assertEquals(1, rater.getInt("APP_RATER_KEY", 0));
        for (int start : new int[]{19, 20, 50, 100, 180, 260, 270, 271}) {
            rater.edit().putInt("APP_RATER_KEY", start).commit();
            ShadowLog.clear();
            // A pause, stop, restart and resume cycle counts as a new start. A review request
            // shows up as a PlayCore log line.
            main.pause().stop().restart().resume();
            boolean asked = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
                asked |= item.msg.contains("requestInAppReview (com.cyvara.russia)");
            }
            // A review is asked for on a stored count that is a multiple of 10 below 270: 20, 50,
            // 100, 180 and 260 ask, while 19, 270 and 271 do not.
            assertEquals("start " + start, start % 10 == 0 && start < 270, asked);
            // The counter goes up by one but stops at 271: 19 becomes 20, 270 becomes 271, and 271
            // stays 271.
            assertEquals(Math.min(start + 1, 271), rater.getInt("APP_RATER_KEY", 0));
        }
        assertFalse(main.get().isFinishing());
    }
}
