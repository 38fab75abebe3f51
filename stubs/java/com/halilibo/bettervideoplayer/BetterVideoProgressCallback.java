package com.halilibo.bettervideoplayer;

/**
 * Stand-in for BetterVideoPlayer's progress callback: position and duration in ms, posted
 * periodically while playing.
 */
public interface BetterVideoProgressCallback {
    void onVideoProgressUpdate(int position, int duration);
}
