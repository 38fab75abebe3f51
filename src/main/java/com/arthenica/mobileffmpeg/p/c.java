package com.arthenica.mobileffmpeg.p;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.e_2;
import com.arthenica.mobileffmpeg.i;

/**
 * Runs the command passed to the constructor off the main thread and hands the result back on the
 * main thread.
 */
public class c extends AsyncTask<String, i, i> {
    private final String a;
    private final f_2 b;

    public c(String command, f_2 callback) {
        this.a = command;
        this.b = callback;
    }

    @Override
    protected i doInBackground(String... hls) {
        return e_2.c(a);
    }

    @Override
    protected void onPostExecute(i result) {
        // The callback is optional; with null the result is dropped.
        if (b != null) {
            b.a(result);
        }
    }
}
