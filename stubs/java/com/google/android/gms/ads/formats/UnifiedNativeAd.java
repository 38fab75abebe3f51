package com.google.android.gms.ads.formats;

/**
 * Stand-in for UnifiedNativeAd, not rebuilt: no ad ever loads, so none exists.
 */
public abstract class UnifiedNativeAd {

    /**
     * Told of each loaded ad.
     */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /**
     * The advertiser.
     */
    public abstract String getAdvertiser();

    /**
     * The call to action.
     */
    public abstract String getCallToAction();

    /**
     * The headline.
     */
    public abstract String getHeadline();

    /**
     * The icon.
     */
    public abstract NativeAd.Image getIcon();

    /**
     * The star rating, or null.
     */
    public abstract Double getStarRating();
}
