package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for MobileAds, not rebuilt: there is no ad service to start.
 */
public class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object initializationStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
