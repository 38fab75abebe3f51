package com.google.android.gms.ads.formats;

/**
 * Stand-in for the native ad that AdLoader hands over, not rebuilt: none ever loads.
 */
public abstract class i extends UnifiedNativeAd {

    /**
     * Told of each loaded ad.
     */
    public interface a {
        void a(i ad);
    }
}
