package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's callback of an asynchronous run: ffmpeg's return code (255 when
 * cancelled) and its log text.
 */
public interface ExecuteCallback {
    void apply(int returnCode, String output);
}
