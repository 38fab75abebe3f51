package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's statistics of a running command.
 */
public class Statistics {
    private final String time;

    public Statistics(String time) {
        this.time = time;
    }

    /**
     * The time reached in the output, as ffmpeg prints it after "time=", e.g. "00:01:05.32".
     */
    public String getTime() {
        return time;
    }
}
