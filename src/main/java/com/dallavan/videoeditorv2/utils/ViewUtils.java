package com.dallavan.videoeditorv2.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Underlines the text, as for the hint line above the folder tree.
     */
    public static void decorate(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
