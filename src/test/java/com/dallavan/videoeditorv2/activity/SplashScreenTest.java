/*
 * Starts the app through AppRun.start and checks that it lands on MainActivity with HomeFragment
 * in the container, with each of the four home buttons visible and carrying its English label.
 */
package com.dallavan.videoeditorv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.editor.video.videomaker.std.R;

import app.AppRun;
import app.audio.list.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void startsToTheHomeScreenWithItsFourButtons() {
        FragmentActivity screen = AppRun.start();

        assertTrue(screen instanceof MainActivity);
        assertTrue(AppRun.fragmentIn(R.id.view_container) instanceof HomeFragment);
        int[] buttons = {R.id.iv_video_editor, R.id.iv_my_studio, R.id.iv_speed, R.id.iv_merger};
        String[] labels = {"Video Editor", "My studio", "Speed", "Video to MP3"};
        // The two arrays pair up by index, so a new button needs its id and its label at the same
        // position.
        for (int i = 0; i < buttons.length; i++) {
            TextView button = screen.findViewById(buttons[i]);
            assertTrue(button.isShown());
            assertEquals(labels[i], button.getText().toString());
        }
    }
}
