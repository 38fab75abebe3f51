package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's callback of AsyncFFmpegExecuteTask: the result of the run.
 */
public interface ExecuteResultCallback {
    void apply(ExecuteResult result);
}
