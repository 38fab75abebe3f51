package com.dallavan.core;

import android.app.Activity;

/**
 * Stand-in for the maker's interstitial ads, not rebuilt: loads and shows no ad.
 */
public class InterstitialAds {

    public static void init(Activity activity, String adUnitId) {
    }

    public static void show(int percent) {
    }

    public static void onExitDialogShown() {
    }

    public static void destroy() {
    }
}
