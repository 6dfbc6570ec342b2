/*
 * Application entry point that keeps itself in a static field, then starts the plugin loader.
 */
package com.android.openstar.app;

import android.app.Application;

import com.android.openstar.plugin.PluginsLoader;

/**
 * 开星应用
 */
public class OpenStarApp extends Application {

    private static OpenStarApp sInstance;

    public static OpenStarApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before startUp, so getInstance already returns this object during plugin startup.
        sInstance = this;
        new PluginsLoader().startUp(this);
    }
}
