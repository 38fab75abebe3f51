/*
 * Presses back on the home screen three times across two starts. The first press, before any
 * answer, brings up the rating dialog, and remind later closes the activity. After a fresh start,
 * back brings up the exit dialog instead, where cancel keeps the activity and exit finishes it.
 */
package com.dallavan.videoeditorv2.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.editor.video.videomaker.std.R;

import app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void backOnHomeAsksForARatingUntilAnsweredThenShowsTheExitDialog() {
        FragmentActivity home = AppRun.start();
        home.onBackPressed();
        // Idles so that the dialog opened by back is shown before it is looked up.
        AppRun.idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.findViewById(R.id.btn_rate).isShown());
        AppRun.tap(rate.findViewById(R.id.btn_remind_later));
        assertTrue(home.isFinishing());

        // The choice is kept: on the next start back asks whether to leave.
        FragmentActivity again = AppRun.start();
        // A different instance proves a new start, so the remembered answer must come from stored
        // state and not from the old activity.
        assertNotSame(home, again);
        again.onBackPressed();
        AppRun.idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.findViewById(R.id.btn_exit).isShown());
        AppRun.tap(exit.findViewById(R.id.btn_cancel));
        assertFalse(exit.isShowing());
        assertFalse(again.isFinishing());

        again.onBackPressed();
        AppRun.idle();
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit));
        assertTrue(again.isFinishing());
    }
}
