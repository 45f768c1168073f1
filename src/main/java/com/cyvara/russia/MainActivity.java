/*
 * Hosts the main screen. On creation it hands this activity to the shared interstitial and banner
 * ad helpers, picks ad behaviour from the ordinal of Prefs.getAdProvider() and requests music
 * audio focus. It then pushes a HomeFragment as the first back-stack entry and, when the stored
 * flag is set, shows a welcome dialog built from strings that SplashActivity saved from remote
 * config. At the root entry, back asks for exit confirmation; deeper entries go through
 * BackStackHelper. onStart counts starts in its own preferences file and asks for an in-app review
 * at fixed counts.
 */
package com.cyvara.russia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ironsource.mediationsdk.IronSource;

import app.ui.HomeFragment;

import app.channels.BannerAdHelper;
import app.channels.InterstitialAdManager;
import app.channels.AppRater;
import app.channels.Prefs;

import app.review.ReviewCompleteListener;

import util.EnumOrdinals;

public class MainActivity extends AppCompatActivity {

    /**
     * Banner slot from the layout, set in onCreate and then passed to BannerAdHelper, so it is
     * null until setContentView has run.
     */
    public LinearLayout bannerContainer;

    public static String[] primaryStreamIds = new String[]{
            "519",
            "556",
            "578",
            "765",
            "679",
            "784",
            "680",
            "680000"
    };

    public static String[] streamIds = new String[]{
            "659",
            "534",
            "576",
            "577",
            "764",
            "601",
            "460",
            "548",
            "454",
            "677",
            "708",
            "455",
            "681",
            "672",
            "481",
            "801",
            "748",
            "723",
            "766",
            "704",
            "715",
            "727",
            "712",
            "769",
            "673",
            "675",
            "508",
            "667",
            "740",
            "433",
            "724",
            "716",
            "705",
            "795",
            "777",
            "760",
            "796",
            "706",
            "682",
            "582",
            "553",
            "417",
            "746",
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a focused EditText loses focus and the keyboard closes
        // as soon as a press starts outside its bounds. The event is still passed to super
        // afterwards, so the touched view reacts as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                // The global visible rect is in screen coordinates, which matches getRawX/getRawY
                // rather than the view-local getX/getY.
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes a View so it can serve as a click handler, routing to the same back logic as the
     * system back button.
     */
    public void navigateBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();

        // The HomeFragment added in onCreate is back-stack entry one, so a count of 1 means the
        // user is on the root screen and is asked before the activity finishes. Counts of 0 or
        // above 1 go to BackStackHelper instead.
        if (stackCount == 1) {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.neutral_answer)
                    .setMessage(R.string.confirm_exit)
                    .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.answer_no, null)
                    .show();
        } else {
            BackStackHelper.handleBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bannerContainer = findViewById(R.id.bannerContainer);

        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
        // The interstitial manager is a shared singleton and is given this activity before any
        // load or show call below.
        interstitialAdManager.activity = this;

        // Ordinal 0 preloads an interstitial and 1 shows one straight away. Any other value does
        // nothing here.
        switch (EnumOrdinals.ordinal(Prefs.getAdProvider())) {
            case 0:
                interstitialAdManager.load();
                break;
            case 1:
                interstitialAdManager.show(this);
                break;
        }

        // IronSource interstitial callbacks go to the same singleton whatever provider was chosen
        // above.
        IronSource.setInterstitialListener(InterstitialAdManager.getInstance());
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Gains music-stream focus with a null listener, so no focus-change callback is registered
        // for it.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        Prefs.initAds(this);

        // Banner: the ad type decides which banner is loaded
        BannerAdHelper bannerAdHelper = BannerAdHelper.instance;
        Log.i("BannerAdHelper", "loadBannerAd");
        bannerAdHelper.activity = this;
        // Both fields are set before loading so the helper holds the current activity and
        // container.
        bannerAdHelper.container = bannerContainer;
        if (Prefs.isAdsEnabled()) {
            // Ordinal 1 loads the secondary banner, and 0 or any other value loads the primary
            // one. When ads are disabled nothing loads and the container stays empty.
            int bannerType = EnumOrdinals.ordinal(Prefs.getAdProvider());
            if (bannerType == 1) {
                bannerAdHelper.loadSecondaryBanner(this, bannerContainer);
            } else {
                bannerAdHelper.loadPrimaryBanner(this, bannerContainer);
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        HomeFragment homeFragment = new HomeFragment();
        // Replace followed by addToBackStack makes HomeFragment back-stack entry one, which
        // onBackPressed relies on to detect the root screen.
        transaction.replace(R.id.fragmentContainerView, homeFragment, "StationsFragment");
        transaction.addToBackStack("StationsFragment");
        transaction.commit();

        // Welcome message
        Boolean welcomeEnabled = Prefs.prefs.getBoolean("welcomeEnabled", false);

        // The flag and the texts below are written by SplashActivity's config task. The getString
        // defaults apply when a key was never stored.
        if (welcomeEnabled) {
            final Dialog welcomeDialog = new Dialog(this);
            welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back and outside taps do not close it; only the button listeners
            // remain to act on it.
            welcomeDialog.setCancelable(false);
            welcomeDialog.setContentView(R.layout.dialog_welcome);
            // A transparent window background lets only the layout's own drawing show around the
            // content.
            welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final TextView welcomeTitle = welcomeDialog.findViewById(R.id.welcomeTitle);
            final TextView welcomeTextContent = welcomeDialog.findViewById(R.id.welcomeTextContent);
            welcomeTitle.setText(Prefs.prefs.getString("welcomeTitle", "No Title"));
            welcomeTextContent.setText(Prefs.prefs.getString("welcomeText", "No Text"));


            final Button welcomeBtnOK = welcomeDialog.findViewById(R.id.welcomeBtnOK);
            welcomeBtnOK.setText(Prefs.prefs.getString("welcomeButton", "OK!"));
            welcomeBtnOK.setOnClickListener(new app.fullscreen.WelcomeOkListener(this, welcomeDialog));

            final Button welcomeBtnCancel = welcomeDialog.findViewById(R.id.welcomeBtnCancel);
            welcomeBtnCancel.setText(Prefs.prefs.getString("welcomeCancelButton", ""));
            welcomeBtnCancel.setOnClickListener(new app.fullscreen.WelcomeCancelListener(this, welcomeDialog));
            // An empty or missing cancel label hides that button completely, leaving OK on its
            // own.
            if (Prefs.prefs.getString("welcomeCancelButton", "").isEmpty())
                welcomeBtnCancel.setVisibility(View.GONE);


            welcomeDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // IronSource is told about pause here and about resume in onResume, so it follows this
        // activity's lifecycle.
        IronSource.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Prefs.isAppRaterEnabled()) {
            AppRater appRater = new AppRater(this);
            SharedPreferences prefs = getSharedPreferences("APP_RATER_KEY_PREF", Context.MODE_PRIVATE);
            int rateAppKey = prefs.getInt("APP_RATER_KEY", 0);

            // APP_RATER_KEY counts starts in its own preferences file, and counting stops once the
            // value passes 270. The review flow is requested when the count before incrementing is
            // 20, 50, 100, 180 or 260. For example, stored 20 requests a review and stores 21,
            // while stored 271 does nothing and stays 271.
            if (rateAppKey <= 270) {
                if (rateAppKey == 20 || rateAppKey == 50 || rateAppKey == 100 || rateAppKey == 180 || rateAppKey == 260) {
                    Context raterContext = appRater.context;
                    if (raterContext != null) {
                        // Request the in-app review flow from the Play Store
                        Context applicationContext = raterContext.getApplicationContext();
                        // Uses the rater's application context when there is one, falling back to
                        // the rater's own context.
                        Context context = applicationContext != null ? applicationContext : raterContext;
                        ReviewManager reviewManager = ReviewManagerFactory.create(context);
                        // Without the Play Store the request fails with code -1; the listener
                        // below still runs either way.
                        reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(appRater, reviewManager));
                    }
                }
                // The pre-increment stores the next count, and apply writes it asynchronously.
                prefs.edit().putInt("APP_RATER_KEY", ++rateAppKey).apply();
            }
        }
    }
}
