package com.dallavan.videoeditorv2.utils;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.async.e_2;
import com.arthenica.mobileffmpeg.i;

/**
 * Runs the ffmpeg arguments passed to the constructor off the main thread and hands the return
 * code and the log back on the main thread.
 */
public class FfmpegAsyncTask extends AsyncTask<String, i, i> {
    private final String[] command;
    private final e_2 callback;

    public FfmpegAsyncTask(String[] command, e_2 callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    protected i doInBackground(String... hls) {
        return com.arthenica.mobileffmpeg.e_2.c(command);
    }

    @Override
    protected void onPostExecute(i result) {
        callback.a(result.a(), result.b());
    }
}
