package com.dallavan.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the maker's ExitDialog: on leaving, hands over to the caller's rate dialog until
 * the user has rated or chosen to be reminded later; after that it asks whether to leave. The
 * layout must hold the buttons btn_exit (leave) and btn_cancel (stay).
 */
public class ExitDialog {
    private static final String PREFS = "exit_dialog";
    private static final String KEY_RATED = "rated";
    private static final String KEY_REMIND_LATER = "remind_later";

    private final Activity activity;
    private final Runnable onExit;
    private final boolean cancelable;
    private final int layout;

    private ExitDialog(Builder builder) {
        this.activity = builder.activity;
        this.onExit = builder.onExit;
        this.cancelable = builder.cancelable;
        this.layout = builder.layout;
    }

    /**
     * Returns true when the exit dialog shows; false when the rate dialog is asked for instead.
     */
    public boolean show(Runnable onRate) {
        SharedPreferences prefs = prefs(activity);
        if (!prefs.getBoolean(KEY_RATED, false) && !prefs.getBoolean(KEY_REMIND_LATER, false)) {
            onRate.run();
            return false;
        }
        View view = LayoutInflater.from(activity).inflate(layout, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(cancelable).create();
        view.findViewById(id("btn_exit")).setOnClickListener(v -> {
            dialog.dismiss();
            onExit.run();
        });
        view.findViewById(id("btn_cancel")).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return true;
    }

    /**
     * The layout is the app's, so its ids are looked up by name in the app's package.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    public static void setRated(Context context) {
        prefs(context).edit().putBoolean(KEY_RATED, true).apply();
    }

    public static void setRemindLater(Context context) {
        prefs(context).edit().putBoolean(KEY_REMIND_LATER, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final Activity activity;
        private final Runnable onExit;
        private boolean cancelable;
        private int layout;

        /**
         * The ad unit is not used: the exit dialog shows no ad.
         */
        public Builder(Activity activity, String adUnitId, Runnable onExit) {
            this.activity = activity;
            this.onExit = onExit;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        // The dialog has no rating row and is never full screen; the caller asks for neither.
        public Builder setShowRating(boolean showRating) {
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            return this;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
