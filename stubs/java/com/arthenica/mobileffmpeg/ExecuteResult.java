package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's result of one run: ffmpeg's return code and its log text.
 */
public class ExecuteResult {
    private final int returnCode;
    private final String output;

    public ExecuteResult(int returnCode, String output) {
        this.returnCode = returnCode;
        this.output = output;
    }

    /**
     * 0 on success, 255 when the run was cancelled through FFmpeg.cancel().
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * The log ffmpeg wrote: banner, stream details, "Output #" section and progress lines.
     */
    public String getOutput() {
        return output;
    }
}
