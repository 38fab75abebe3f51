package com.dallavan.videoeditorv2.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user.
 */
public class MessageBox {

    /**
     * The type of a message picks its colour: 0 info, 1 success, 2 warning, 3 error.
     */
    public static class Toaster {
        public static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;
        private static final int[] TYPE_COLORS = {0xFF1976D2, 0xFF388E3C, 0xFFF57C00, 0xFFD32F2F};

        public static Toast makeText(Context context, CharSequence text) {
            return makeText(context, text, DEFAULT_DURATION, 0);
        }

        public static Toast makeText(Context context, CharSequence text, int duration, int type) {
            Toast toast = Toast.makeText(context, text, duration);
            // From Android 11 a text toast has no view of its own and shows in the system's style.
            if (toast.getView() != null) {
                toast.getView().getBackground().setTint(TYPE_COLORS[type]);
            }
            return toast;
        }
    }
}
