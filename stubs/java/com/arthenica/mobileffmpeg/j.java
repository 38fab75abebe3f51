package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's statistics callback, registered with Config.c.
 */
public interface j {
    void a(h_2 statistics);
}
