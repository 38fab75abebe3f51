package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for mobile-ffmpeg's Config: holds the statistics callback that every run feeds.
 */
public class Config {
    private static StatisticsCallback statisticsCallback;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /**
     * Hands one progress line's time to the callback on the main thread, so it arrives in order
     * with the result that the callers also take there.
     */
    static void reportTime(String time) {
        final StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.apply(new Statistics(time)));
        }
    }
}
