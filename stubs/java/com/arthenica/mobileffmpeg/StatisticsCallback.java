package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's statistics callback, registered with
 * Config.enableStatisticsCallback.
 */
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
