package com.arthenica.mobileffmpeg.p;

import com.arthenica.mobileffmpeg.i;

/**
 * Stand-in for mobile-ffmpeg's callback of c: the result of the run.
 */
public interface f_2 {
    void a(i result);
}
