package com.dallavan.core;

/**
 * Stand-in for the maker's ad helper, not rebuilt: shows no ad.
 */
public class AdHelper {

    public static void showAd(int percent) {
    }

    public static void showInterstitial() {
    }
}
