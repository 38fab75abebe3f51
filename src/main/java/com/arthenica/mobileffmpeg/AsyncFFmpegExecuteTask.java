/*
 * Runs one ffmpeg command string off the main thread and gives its result to an optional callback
 * on the main thread.
 */
package com.arthenica.mobileffmpeg;

import android.os.AsyncTask;

public class AsyncFFmpegExecuteTask extends AsyncTask<String, ExecuteResult, ExecuteResult> {
    private final String command;
    private final ExecuteResultCallback callback;

    public AsyncFFmpegExecuteTask(String command, ExecuteResultCallback callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    protected ExecuteResult doInBackground(String... params) {
        // Arguments passed to execute are ignored; only the constructor's command runs.
        return FFmpeg.execute(command);
    }

    @Override
    protected void onPostExecute(ExecuteResult result) {
        // With a null callback the result is dropped.
        if (callback != null) {
            callback.apply(result);
        }
    }
}
