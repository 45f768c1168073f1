package com.cyvara.russia;

import android.app.Application;
import android.content.Context;

import app.channels.KeyStore;
import app.channels.Prefs;

/**
 * Opens the two settings stores before the first activity reads them.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Both stores must open here, before any activity. Code that reads Prefs or KeyStore fails
        // until then.
        Prefs.prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        KeyStore.prefs = getSharedPreferences("app_keys", Context.MODE_PRIVATE);
    }
}
