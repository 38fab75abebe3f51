package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's statistics of a running command.
 */
public class h_2 {
    private final String b;

    public h_2(String time) {
        this.b = time;
    }

    /**
     * The time reached in the output, as ffmpeg prints it after "time=", e.g. "00:01:05.32".
     */
    public String b() {
        return b;
    }
}
