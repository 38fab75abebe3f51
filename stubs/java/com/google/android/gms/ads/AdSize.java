package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdSize, not rebuilt: the size of a banner that shows no ad.
 */
public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
