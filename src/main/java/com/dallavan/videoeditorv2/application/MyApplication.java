/*
 * Keeps a static reference to the application, reachable through getAppContext and getInstance; it
 * stays null until onCreate runs. It installs MultiDex on attach and starts the Mobile Ads SDK
 * with an empty completion callback.
 */
package com.dallavan.videoeditorv2.application;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static Context getAppContext() {
        return instance;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MobileAds.initialize(this, initializationStatus -> {
        });

    }
}
