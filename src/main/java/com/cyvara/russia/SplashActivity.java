/*
 * Loads the country code and the remote JSON config on a background thread before the main screen
 * opens. onCreate shows the app version, bumps a launch counter and starts ConfigLoadTask. The
 * task retries each fetch, copies known config keys one at a time into Prefs and KeyStore, and
 * then, on the UI thread, either opens MainActivity and finishes or shows the retry button. The
 * retry button runs a fresh task. Values written here, such as the welcome texts and the ad type,
 * are what MainActivity reads later.
 */
package com.cyvara.russia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.channels.ChannelRepository;
import app.channels.KeyStore;
import app.channels.Prefs;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    public LinearProgressIndicator progressIndicator;
    public Button retryButton;
    
    public static final int initialValue = 0;

    /**
     * Static helper that takes the activity explicitly. true shows the retry button, hides the
     * progress bar and shows a long toast; false does the reverse. INVISIBLE keeps the button's
     * space in the layout.
     */
    public static void setLoadingState(SplashActivity activity, boolean showRetry) {
        if (showRetry) {
            activity.retryButton.setVisibility(View.VISIBLE);
            activity.progressIndicator.hide();
            Toast.makeText(activity, "Пожалуйста, проверьте подключение к Интернету и нажмите кнопку \"Try Again\"!", Toast.LENGTH_LONG).show();
        } else {
            activity.retryButton.setVisibility(View.INVISIBLE);
            activity.progressIndicator.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressIndicator = findViewById(R.id.progress_indicator);

        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invisible view gets no clicks, so the retry button cannot start a second task
                // while this one runs.
                setLoadingState(SplashActivity.this, false);
                // Each retry makes a new task, because an AsyncTask instance can only run once.
                new ConfigLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        try {
            // Reads the version name from the package manager. On NameNotFoundException a fixed
            // version string is shown instead.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.versionInfo)).setText("Version: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.versionInfo)).setText("Version: 1.2.2");
            e.printStackTrace();
        }

        // The launch count is read as a Long and written back with commit, which writes
        // synchronously on the main thread before the task starts.
        Long launchCount = Prefs.prefs.getLong("app_launch_count", 0);
        launchCount++;

        Prefs.prefs.edit().putLong("app_launch_count", launchCount).commit();
        // executeOnExecutor with the thread pool runs the task in parallel instead of queuing it
        // on the default serial executor.
        new ConfigLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class ConfigLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Read in onPostExecute to choose between opening the main screen and showing retry.
         */
        public boolean isSucceeded = false;

        @Override
        public Void doInBackground(Void... params) {
            // The country code is fetched up to three times, 300 ms apart, and only the last
            // attempt passes true. If all three come back empty, the fixed code ZZ is saved, so
            // countryCode is never empty after this point.
            String countryCode = ChannelRepository.instance.fetchCountryCode(false, SplashActivity.this);
            Log.i("SplashActivity", "doInBackground " + countryCode);

            if (TextUtils.isEmpty(countryCode)) {
                try {
                    // An interrupted sleep is ignored and the next attempt runs at once.
                    Thread.sleep(300);
                } catch (Exception ignored) {
                }
                countryCode = ChannelRepository.instance.fetchCountryCode(false, SplashActivity.this);
            }
            if (TextUtils.isEmpty(countryCode)) {
                try {
                    Thread.sleep(300);
                } catch (Exception ignored) {
                }
                countryCode = ChannelRepository.instance.fetchCountryCode(true, SplashActivity.this);
            }
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "ZZ";
            }
            Prefs.saveCountryCode(countryCode);

            // The config is fetched at most twice, 300 ms apart.
            JSONObject config = ChannelRepository.instance.fetchRemoteConfig(SplashActivity.this);
            if (config == null) {
                try {
                    Thread.sleep(300);
                } catch (Exception ignored) {

                }
                config = ChannelRepository.instance.fetchRemoteConfig(SplashActivity.this);
            }
            // Because countryCode is never empty here, success depends only on getting a non-null
            // config with at least one key.
            if (!TextUtils.isEmpty(countryCode) && (config != null && config.length() > 0)) {
                isSucceeded = true;
            }

            // With no config, the outcome rests on Prefs.getCountryCode() returning a non-empty
            // value. A config that is non-null but empty skips this check and takes the copying
            // branch with isSucceeded still false; every lookup then throws and is ignored, except
            // that adsJSONArray is cleared.
            if (config == null) {
                isSucceeded = false;
                if (!TextUtils.isEmpty(Prefs.getCountryCode()))
                    isSucceeded = true;
            } else {
                // Each key has its own try block, so a missing or wrongly typed entry throws
                // JSONException, skips only that key and leaves its stored value unchanged.
                try {
                    Boolean isForced = config.getBoolean("c-forced");
                    Prefs.prefs.edit().putBoolean("KEY_FORCED_C", isForced).commit();
                } catch (Exception ignored) {
                }
                try {
                    String configString = config.getString("c-string");
                    Prefs.saveConfigString(configString);
                } catch (Exception ignored) {
                }
                try {
                    String mainLink = config.getString("main-link");
                    // Links are stored only when non-empty, so an empty remote value keeps the
                    // earlier router. main-epg below has no such check and is always overwritten
                    // when present.
                    if (!mainLink.isEmpty()) {
                        Prefs.prefs.edit().putString("mainRouter", mainLink).commit();
                    }
                } catch (Exception ignored) {
                }
                try {
                    String epgLink = config.getString("main-epg");
                    Prefs.prefs.edit().putString("KEY_EPG_URL", epgLink).commit();
                } catch (Exception ignored) {
                }

                try {
                    String settingsLink = config.getString("settings");
                    if (!settingsLink.isEmpty()) {
                        Prefs.prefs.edit().putString("Key_Setting_link", settingsLink).commit();
                    }
                } catch (Exception ignored) {
                }
                try {
                    String secondLink = config.getString("second-link");
                    if (!secondLink.isEmpty()) {
                        Prefs.prefs.edit().putString("otherRouter", secondLink).commit();
                    }
                } catch (Exception ignored) {
                }
                try {
                    Boolean isFirstInstall = config.getBoolean("old-install-enabled");
                    Prefs.prefs.edit().putBoolean("isFirstInstall", isFirstInstall).commit();
                } catch (Exception ignored) {
                }

                try {
                    boolean tamashaEnabled = config.getBoolean("tamashaEnabled");
                    Prefs.prefs.edit().putBoolean("tamashaEnabled", tamashaEnabled).commit();

                } catch (Exception ignored) {
                }
                /*
                KEY_IS_SAFE stays true once set or while tamasha is enabled;
                otherwise it takes the remote "isSafeNewLogs" value.
                */
                try {
                    boolean isSafeLogs = config.getBoolean("isSafeNewLogs");
                    if (!Prefs.prefs.getBoolean("KEY_IS_SAFE", false)) {
                        // tamashaEnabled defaults to true here, so when it has never been stored
                        // the key becomes true. If isSafeNewLogs is missing, getBoolean throws
                        // before any write and KEY_IS_SAFE keeps its value. Example: stored false,
                        // tamashaEnabled false and remote false gives false.
                        if (!Prefs.prefs.getBoolean("tamashaEnabled", true)) {
                            Prefs.prefs.edit().putBoolean("KEY_IS_SAFE", isSafeLogs).commit();
                        } else {
                            Prefs.prefs.edit().putBoolean("KEY_IS_SAFE", true).commit();
                        }
                    } else {
                        Prefs.prefs.edit().putBoolean("KEY_IS_SAFE", true).commit();
                    }
                } catch (Exception ignored) {
                }

                try {
                    boolean adEnable = config.getBoolean("showAds");
                    Prefs.prefs.edit().putBoolean("keyShowAds", adEnable).commit();
                } catch (Exception ignored) {
                }

                try {
                    int adtype = config.getInt("adType");
                    int prevAdType = Prefs.prefs.getInt("keyAdType", 0);
                    // Only values below 3 are accepted, negatives included. initAds runs only when
                    // the value differs from the stored type (default 0), and only after the new
                    // value is committed. Example: stored 0 and remote 1 saves 1 and then calls
                    // initAds; remote 5 changes nothing.
                    if (adtype < 3) {
                        if (adtype != prevAdType) {
                            Prefs.prefs.edit().putInt("keyAdType", adtype).commit();
                            Prefs.initAds(SplashActivity.this);
                        } else {
                            Prefs.prefs.edit().putInt("keyAdType", adtype).commit();
                        }
                    }
                } catch (Exception ignored) {
                }
                try {
                    int time = config.getInt("interstitialTimeInterval");
                    Prefs.prefs.edit().putInt("KEY_AD_Interstitial_Interval", time).commit();
                } catch (Exception ignored) {
                }
                try {//initialize bones ad interstitial interval
                    int adBonesIntervalTime = config.getInt("adBonesInterstitialInterval");
                    Prefs.prefs.edit().putInt("adBonesInterstitialInterval", adBonesIntervalTime).commit();
                } catch (Exception ignored) {
                }

                try {
                    Boolean initFB = config.getBoolean("initFB");
                    // initAds runs only when the stored flag goes from false to true. Its default
                    // of true means that a first run with no stored flag never triggers it. The
                    // flag is saved afterwards so the comparison uses the old value.
                    if (!Prefs.prefs.getBoolean("KEY_INIT_FB_ADS", true) && initFB) {
                        Prefs.initAds(SplashActivity.this);
                    }
                    Prefs.prefs.edit().putBoolean("KEY_INIT_FB_ADS", initFB).commit();
                } catch (Exception ignored) {
                }

                try {
                    Boolean initIS = config.getBoolean("initIS");
                    // Same pattern as the block above, with its own stored flag key.
                    if (!Prefs.prefs.getBoolean("KEY_INIT_FB_ADFS", true) && initIS) {
                        Prefs.initAds(SplashActivity.this);
                    }
                    Prefs.prefs.edit().putBoolean("KEY_INIT_FB_ADFS", initIS).commit();
                } catch (Exception ignored) {
                }

                try {
                    String safeCountriesString = config.getString("safeCountriesString");
                    Prefs.prefs.edit().putString("safeCountriesString", safeCountriesString).commit();
                } catch (Exception ignored) {
                }
                try {
                    // The ads array is kept as JSON text. If it is missing or not an array, an
                    // empty string is saved, which clears any earlier list; this is the only block
                    // that resets its value on failure.
                    String adsArray = config.getJSONArray("ads").toString();
                    Prefs.prefs.edit().putString("adsJSONArray", adsArray).commit();
                    Log.i("setStringAds", "setStringAds: " + config.getJSONArray("ads").toString());
                } catch (Exception ignored) {
                    Prefs.prefs.edit().putString("adsJSONArray", "").commit();
                }
                try {//get our apps
                    String ourApps = config.getString("ourAppsPacks");
                    Prefs.prefs.edit().putString("ourAppsPacks", ourApps).commit();
                } catch (Exception ignored) {
                }
                try {
                    String openOthersTypeAgent = config.getString("others-agent");
                    Prefs.prefs.edit().putString("othersAgent", openOthersTypeAgent).commit();
                } catch (Exception ignored) {
                }

                try {
                    String openDefaultTypeAgent = config.getString("default-agent");
                    Prefs.prefs.edit().putString("defaultAgent", openDefaultTypeAgent).commit();
                } catch (Exception ignored) {
                }

                try {
                    String isAppKey = config.getString("isAppKey");
                    // These keys go to KeyStore.prefs rather than Prefs.prefs, and only non-empty
                    // values replace the stored ones.
                    if (isAppKey != null && !isAppKey.isEmpty()) {
                        KeyStore.prefs.edit().putString("isAppKey", isAppKey).commit();
                    }
                } catch (Exception ignored) {
                }

                try {
                    String fbInterstitialKey = config.getString("fbInterstitialKey");
                    if (fbInterstitialKey != null && !fbInterstitialKey.isEmpty()) {
                        KeyStore.prefs.edit().putString("fbInterstitialKey", fbInterstitialKey).commit();
                    }
                } catch (Exception ignored) {
                }

                try {
                    String fbBannerKey = config.getString("fbBannerKey");
                    if (fbBannerKey != null && !fbBannerKey.isEmpty()) {
                        KeyStore.prefs.edit().putString("fbBannerKey", fbBannerKey).commit();
                    }
                } catch (Exception ignored) {
                }
                //setPIPEnabled
                try {
                    boolean isPIPEnabled = config.getBoolean("isPIPEnabled");
                    Log.i("setPIPEnabled", "enabled: " + isPIPEnabled);
                    Prefs.prefs.edit().putBoolean("isPIPEnabled", isPIPEnabled).commit();
                } catch (Exception ignored) {
                }

                // Welcome dialog that MainActivity shows
                try {
                    boolean welcomeEnabled = config.getBoolean("welcomeEnabled");
                    Prefs.prefs.edit().putBoolean("welcomeEnabled", welcomeEnabled).commit();
                } catch (Exception ignored) {
                }
                // The four welcome strings share one loop. A missing key is skipped on its own,
                // keeping any earlier stored value or, if there is none, MainActivity's fallback
                // text.
                for (String welcomeKey : new String[]{"welcomeTitle", "welcomeText", "welcomeButton", "welcomeCancelButton"}) {
                    try {
                        Prefs.prefs.edit().putString(welcomeKey, config.getString(welcomeKey)).commit();
                    } catch (Exception ignored) {
                    }
                }

                try {
                    // When all-ok is true, the config string and the country code are both
                    // overwritten with AA, replacing the values saved earlier in this method. This
                    // block runs last, so nothing later in the task changes them.
                    if (config.getBoolean("all-ok")) {
                        Prefs.saveConfigString("AA");
                        Prefs.saveCountryCode("AA");
                    }
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.i("SplashActivity", "MainAsyncTask --- onPostExecute --- isSucceeded: " + isSucceeded);

            // Runs on the UI thread. On success it opens MainActivity and finishes the splash so
            // back does not return to it; on failure it shows the retry state.
            if (isSucceeded) {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
            } else {
                setLoadingState(SplashActivity.this, true);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.i("SplashActivity", "MainAsyncTask --- onPreExecute --- isSucceeded: " + isSucceeded);
            // Cleared before doInBackground starts, so any path that never sets it leaves false.
            isSucceeded = false;
        }
    }
}
