package com.arthenica.mobileffmpeg.async;

/**
 * Stand-in for mobile-ffmpeg's callback of an asynchronous run: ffmpeg's return code (255 when
 * cancelled) and its log text.
 */
public interface e_2 {
    void a(int returnCode, String output);
}
