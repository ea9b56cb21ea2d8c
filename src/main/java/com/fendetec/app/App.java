package com.fendetec.app;

import android.app.Application;

import com.fendetec.app.util.SettingsHelper;

/**
 * Initialises the settings once per process, before any screen reads them.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SettingsHelper.initSettings(this);
    }
}
