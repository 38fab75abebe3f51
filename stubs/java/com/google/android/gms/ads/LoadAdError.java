package com.google.android.gms.ads;

/**
 * Stand-in for LoadAdError, not rebuilt: no ad loaded.
 */
public class LoadAdError {
}
