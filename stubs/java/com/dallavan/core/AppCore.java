package com.dallavan.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's AppCore, not rebuilt: keeps the native ads loaded, and none ever load,
 * so the list stays empty.
 */
public class AppCore {
    private static final AppCore instance = new AppCore();
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static AppCore getInstance() {
        return instance;
    }

    public void addNativeAd(UnifiedNativeAd ad) {
        nativeAds.add(ad);
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }

    public void release() {
        nativeAds.clear();
    }
}
