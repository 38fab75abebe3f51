package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's cancel: ends the ffmpeg process that e_2 is running.
 */
public class d_2 {
    static Process running;
    static boolean cancelled;

    public static synchronized void a() {
        if (running != null) {
            cancelled = true;
            running.destroy();
        }
    }
}
