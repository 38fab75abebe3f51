package com.halilibo.bettervideoplayer;

/**
 * Stand-in for BetterVideoPlayer's callback: what the player reports while it prepares and plays.
 */
public interface BetterVideoCallback {
    /**
     * Buffering, in percent.
     */
    void onBuffering(int percent);

    /**
     * Paused.
     */
    void onPaused(BetterVideoPlayer player);

    /**
     * Prepared.
     */
    void onPrepared(BetterVideoPlayer player);

    /**
     * The position reached, in ms, on each progress tick while playing.
     */
    void onProgress(int position, BetterVideoPlayer player);

    /**
     * Preparing.
     */
    void onPreparing(BetterVideoPlayer player);

    /**
     * Not called by this stand-in; every caller's body is empty.
     */
    void onToggleControls(BetterVideoPlayer player, boolean isShowing);

    /**
     * Stopped.
     */
    void onStopped(BetterVideoPlayer player);

    /**
     * Play state: true when playback starts, false when it pauses or completes.
     */
    void onPlayStateChanged(boolean isPlaying);

    /**
     * The source cannot be played.
     */
    void onError(BetterVideoPlayer player, Exception e);

    /**
     * Playback reached the end.
     */
    void onCompletion(BetterVideoPlayer player);

    /**
     * Started.
     */
    void onStarted(BetterVideoPlayer player);
}
