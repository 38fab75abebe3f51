package com.halilibo.bettervideoplayer;

/**
 * Stand-in for BetterVideoPlayer's callback: what the player reports while it prepares and plays.
 */
public interface a {
    /**
     * Buffering, in percent.
     */
    void a(int percent);

    /**
     * Paused.
     */
    void b(BetterVideoPlayer player);

    /**
     * Prepared.
     */
    void c(BetterVideoPlayer player);

    /**
     * The position reached, in ms, on each progress tick while playing.
     */
    void d(int position, BetterVideoPlayer player);

    /**
     * Preparing.
     */
    void e(BetterVideoPlayer player);

    /**
     * Not called by this stand-in; every caller's body is empty.
     */
    void f(BetterVideoPlayer player, boolean value);

    /**
     * Stopped.
     */
    void g(BetterVideoPlayer player);

    /**
     * Play state: true when playback starts, false when it pauses or completes.
     */
    void h(boolean isPlaying);

    /**
     * The source cannot be played.
     */
    void i(BetterVideoPlayer player, Exception e);

    /**
     * Playback reached the end.
     */
    void j(BetterVideoPlayer player);

    /**
     * Started.
     */
    void k(BetterVideoPlayer player);
}
