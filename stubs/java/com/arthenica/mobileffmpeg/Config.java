package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for mobile-ffmpeg's Config: holds the statistics callback that every run feeds.
 */
public class Config {
    private static j a;

    public static void c(j callback) {
        a = callback;
    }

    /**
     * Hands one progress line's time to the callback on the main thread, so it arrives in order
     * with the result that the callers also take there.
     */
    static void b(String time) {
        final j callback = a;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.a(new h_2(time)));
        }
    }
}
