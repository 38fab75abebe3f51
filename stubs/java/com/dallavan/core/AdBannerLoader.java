package com.dallavan.core;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's banner loader, not rebuilt: loads and shows no banner.
 */
public class AdBannerLoader {

    public static AdBannerLoader create(Activity activity, ViewGroup container) {
        return new AdBannerLoader();
    }

    public static AdBannerLoader with(Activity activity, ViewGroup container) {
        return new AdBannerLoader();
    }

    public AdBannerLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
