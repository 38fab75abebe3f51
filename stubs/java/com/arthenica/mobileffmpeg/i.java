package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's result of one run: ffmpeg's return code and its log text.
 */
public class i {
    private final int a;
    private final String b;

    public i(int returnCode, String output) {
        this.a = returnCode;
        this.b = output;
    }

    /**
     * 0 on success, 255 when the run was cancelled through d_2.a().
     */
    public int a() {
        return a;
    }

    /**
     * The log ffmpeg wrote: banner, stream details, "Output #" section and progress lines.
     */
    public String b() {
        return b;
    }
}
