/*
 * Main screen that hosts fragments, follows conversions run by ConvertService and handles back
 * navigation, exit and rating. Broadcasts for a conversion starting or stopping drive a
 * non-cancelable progress dialog. The static progressHandler writes percentages into that dialog's
 * views. Back presses first check the playback container view_container1, then the main container.
 * Interstitials are suppressed while the activity is stopped.
 */
package com.dallavan.videoeditorv2.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallavan.core.AppCore;
import com.dallavan.core.ExitDialog;
import com.dallavan.core.InterstitialAds;
import com.dallavan.core.RateUtils;
import com.dallavan.videoeditorv2.service.ConvertService;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;

import app.audio.list.GifPlayFragment;
import app.audio.list.HomeFragment;
import app.audio.list.MediaTabFragment;
import app.audio.list.VideoPlayFragment;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MainActivity extends AbsActivity {
    /**
     * Set to 1 by the cancel button; this class never resets it.
     */
    public static int convertStopRequested;
    /**
     * Replaced each time a conversion starts or is found running, and cleared when the activity is
     * destroyed.
     */
    public static Handler progressHandler;
    public static final int TAB_EDITOR = 4;
    public static final int TAB_SETTINGS = 5;
    public static final int TAB_STUDIO = 6;
    private static final int MSG_DONE = 2;
    /**
     * Message.what the progress handler reacts to; msg.obj must then hold an Integer from 0 to
     * 100.
     */
    private static final int MSG_PROGRESS = 1;
    private ExitDialog exitAd;
    /**
     * True from onStop until the next onResume; while true, showInterstitial returns without
     * showing an ad.
     */
    private boolean stopped = false;
    private androidx.appcompat.app.AlertDialog.Builder progressDialogBuilder;
    private androidx.appcompat.app.AlertDialog progressDialog;
    private TextView progressTextView, percentTextView;
    private MaterialProgressBar progressBar;
    private androidx.appcompat.app.AlertDialog rateDialog;


    /**
     * "action_convert_started" builds a fresh dialog and handler. "acction_convert_stopped" opens
     * the media tabs on success and always closes the dialog.
     */
    private BroadcastReceiver convertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards the switch, which would throw on a null action string.
            if (intent == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "action_convert_started": {
                    showProgressDialog(MSG_PROGRESS);
                    createProgressHandler();
                    break;
                }
                case "acction_convert_stopped": {
                    boolean isSuccess = intent.getBooleanExtra("extra_is_success_create_file", false);
                    if (isSuccess) {
                        try {
                            Bundle bundle = new Bundle();
                            // Copies the tab index into the "open_fragment" argument; a stop
                            // intent without extra_open_tab_studio yields 0.
                            bundle.putInt("open_fragment", intent.getIntExtra("extra_open_tab_studio", 0));
                            showFragment(MediaTabFragment.newInstance(bundle));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs on failure too, so the non-cancelable dialog does not outlive the
                    // conversion; only success goes on to an interstitial.
                    dismissConvertDialog(isSuccess);
                    break;
                }
            }
        }
    };

    /**
     * Passed to the exit dialog as a callback and built anew each time it runs. Both buttons
     * record the user's choice through ExitDialog and then finish the activity.
     */
    private void showRateDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.lib_rate_dialog, null);
        builder.setView(view);

        TextView btnLater = view.findViewById(R.id.btn_remind_later);
        // ORs in the underline flag so the paint flags already set stay in place.
        btnLater.setPaintFlags(btnLater.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView messageTextView = view.findViewById(R.id.tv_rate_2);
        messageTextView.setText(getString(R.string.lib_rate_dialog_message_1) + " " +
                getString(R.string.lib_rate_dialog_message_2) + " " +
                getString(R.string.lib_rate_dialog_message_3));
        view.findViewById(R.id.btn_rate).setOnClickListener(v -> {
            onRateClicked(v);
        });
        view.findViewById(R.id.btn_remind_later).setOnClickListener(v -> {
            onRemindLaterClicked(v);
        });
        rateDialog = builder.create();
        rateDialog.show();
    }


    /**
     * Nulling the field after dismissing makes a second stop broadcast, or a dialog already closed
     * by cancel, a no-op here.
     */
    private void dismissConvertDialog(boolean isSuccess) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSuccess) return;
        showInterstitial(true);
    }

    @SuppressLint("HandlerLeak")
    private void createProgressHandler() {
        // A Handler built without a Looper binds to the calling thread's looper, the main thread
        // for both callers here. Each call replaces the previous static handler.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PROGRESS) {
                    // Updates are dropped when no dialog is showing, e.g. after cancel dismissed
                    // it.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (percentTextView != null) {
                            // For msg.obj 42 this shows "42%" and "42/100" and sets the bar to 42;
                            // a non-Integer obj makes the cast below throw.
                            percentTextView.setText(msg.obj + "%");
                        }

                        if (progressTextView != null) {
                            progressTextView.setText(msg.obj + "/100");
                        }

                        if (progressBar != null) {
                            progressBar.setProgress((Integer) msg.obj);
                        }
                    }
                }
            }
        };
    }

    /**
     * Stores the three progress views in fields, where the handler reads them. Each call replaces
     * the previous views and dialog.
     */
    private void showProgressDialog(int type) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            onCancelConvertClicked(v);
        });

        progressTextView = view.findViewById(R.id.tv_progress);
        percentTextView = view.findViewById(R.id.tv_percent);
        progressBar = view.findViewById(R.id.progressBar2);

        TextView savingTextView = view.findViewById(R.id.tv_saving);
        savingTextView.setText(getString(R.string.progress_dialog_saving));


        progressDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        progressDialogBuilder.setView(view);
        progressDialog = progressDialogBuilder.create();
        // Back presses and outside taps cannot close it; only the cancel button or a stop
        // broadcast does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Registered only on a fresh start in onCreate and unregistered in onDestroy.
     */
    private void registerConvertReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("acction_convert_stopped");
        intentFilter.addAction("action_convert_started");
        registerReceiver(convertReceiver, intentFilter);
    }

    /**
     * Asks the service to stop through an action plus extra and closes the dialog at once, without
     * waiting for the stop broadcast.
     */
    private void onCancelConvertClicked(View v) {
        convertStopRequested = 1;
        startService(new Intent(this, ConvertService.class)
                .setAction("action_stop_convert")
                .putExtra("extra_stop_convert", true));
        progressDialog.dismiss();
    }

    private void onRateClicked(View v) {
        rateDialog.dismiss();
        ExitDialog.setRated(this);
        RateUtils.openStore(this);
        finish();

    }

    private void onRemindLaterClicked(View v) {
        rateDialog.dismiss();
        ExitDialog.setRemindLater(this);
        finish();


    }

    private void initAds() {

        InterstitialAds.init(this, getString(R.string.admod_full_id));
        // The exit dialog gets finish as the action that closes the app.
        exitAd = new ExitDialog.Builder(this, getString(R.string.admod_native_id)
                , this::finish
        ).setCancelable(true).setShowRating(false).setFullScreen(false).setLayout(R.layout.dialog_exit_app).build();


    }

    /**
     * Brings the dialog and handler back when the activity starts while the service is still
     * running, so the static handler updates views of this instance.
     */
    private void restoreProgressIfRunning() {
        if (!MediaUtils.isServiceRunning(ConvertService.class, this)) return;
        showProgressDialog(MSG_PROGRESS);
        createProgressHandler();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();

        // A non-null bundle means the system recreated the activity. Instead of restoring, it
        // restarts from SplashScreen with NEW_TASK and CLEAR_TOP and finishes. That branch skips
        // the fragment, dialog and receiver setup.
        if (savedInstanceState == null) {
            showFragment(HomeFragment.newInstance());
            restoreProgressIfRunning();
            registerConvertReceiver();
        } else {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    public void showInterstitial(boolean finish) {
        if (stopped) {
            return;
        }

        InterstitialAds.show(20);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 323 is relayed as an "allow_request_permission_write_setting" broadcast;
            // other request codes are ignored.
            case 323: {
                sendBroadcast(new Intent("allow_request_permission_write_setting"));
                break;
            }

        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {

        // A fragment in the playback container takes priority: a video player is popped with an
        // interstitial, a GIF player without one.
        Fragment playbackFragment = getSupportFragmentManager().findFragmentById(R.id.view_container1);
        if (playbackFragment != null) {
            if (playbackFragment instanceof VideoPlayFragment) {
                getSupportFragmentManager().popBackStack();
                InterstitialAds.show(20);
                return;
            } else if (playbackFragment instanceof GifPlayFragment) {
                getSupportFragmentManager().popBackStack();
                return;
            }
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.view_container);
        if (fragment instanceof HomeFragment) {
            // Closing from the home screen goes through the exit dialog, which is given
            // showRateDialog as a callback; InterstitialAds is told only when show returns true.
            if (exitAd.show(this::showRateDialog)) {
                InterstitialAds.onExitDialogShown();
            }
        } else if (fragment instanceof MediaTabFragment) {
            // popBackStack only queues a pop and the count does not drop until the queue runs, so
            // each pass queues one pop. With 3 entries, 3 pops are queued, followed by the add of
            // a new HomeFragment.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }
            showFragment(HomeFragment.newInstance());
        } else if (fragment instanceof VideoPlayFragment) {
            getSupportFragmentManager().popBackStack();
            InterstitialAds.show(20);
        } else {
            // With an empty back stack nothing happens; the activity stays open because
            // super.onBackPressed is never called.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onDestroy() {
        AppCore.getInstance().release();
        try {
            // Throws if the receiver was never registered, which happens when onCreate took the
            // recreate branch. Only a fresh start sets the progress handler, so only it clears it.
            unregisterReceiver(convertReceiver);
            // Placed after unregisterReceiver so it is skipped when that call throws.
            progressHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        InterstitialAds.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared in onResume rather than onStart, so ads stay suppressed until the activity is in
        // the foreground again.
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

}
