/*
 * Scales dp by screen density and rounds: 10 dp at 1.5 gives 15 px.
 */
package com.dallavan.videoeditorv2.utils;

import android.content.Context;

public class DpUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
