package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for MobileAds, not rebuilt: there is no ad service to start.
 */
public class p {

    public interface a {
        void a(Object initializationStatus);
    }

    public static void g(Context context, a listener) {
    }
}
