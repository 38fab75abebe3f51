package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's cancel: ends the ffmpeg process that e_2 is running.
 */
public class d_2 {
    static Process running;
    /** The process a() ended last; its run reports 255 even if another run has started since. */
    static Process cancelled;

    public static synchronized void a() {
        if (running != null) {
            cancelled = running;
            running.destroy();
        }
    }
}
