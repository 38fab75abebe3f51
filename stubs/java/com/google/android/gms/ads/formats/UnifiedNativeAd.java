package com.google.android.gms.ads.formats;

/**
 * Stand-in for UnifiedNativeAd, not rebuilt: no ad ever loads, so none exists.
 */
public abstract class UnifiedNativeAd {

    /**
     * The advertiser.
     */
    public abstract String e();

    /**
     * The call to action.
     */
    public abstract String g();

    /**
     * The headline.
     */
    public abstract String i();

    /**
     * The icon.
     */
    public abstract NativeAd.Image j();

    /**
     * The star rating, or null.
     */
    public abstract Double q();
}
