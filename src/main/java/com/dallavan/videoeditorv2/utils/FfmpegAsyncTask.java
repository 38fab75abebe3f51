package com.dallavan.videoeditorv2.utils;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.ExecuteResult;
import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Runs the ffmpeg arguments passed to the constructor off the main thread and hands the return
 * code and the log back on the main thread.
 */
public class FfmpegAsyncTask extends AsyncTask<String, ExecuteResult, ExecuteResult> {
    private final String[] command;
    private final ExecuteCallback callback;

    public FfmpegAsyncTask(String[] command, ExecuteCallback callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    protected ExecuteResult doInBackground(String... params) {
        return FFmpeg.execute(command);
    }

    @Override
    protected void onPostExecute(ExecuteResult result) {
        callback.apply(result.getReturnCode(), result.getOutput());
    }
}
