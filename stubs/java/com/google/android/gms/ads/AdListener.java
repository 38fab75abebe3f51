package com.google.android.gms.ads;

/**
 * Stand-in for AdListener, not rebuilt: told that no ad loaded.
 */
public class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
