/*
 * Saves a speed-changed video through the whole app. A six-second clip with sound is picked from
 * the speed tool's list, set to 2.0x and saved under the name fast. The test then expects the
 * success toast, My Studio on its first tab and exactly one video row in the app database. It also
 * expects a fast.mp4 of about three seconds, with both a video and an audio stream reported by
 * ffprobe.
 */
package app.audio.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.editor.video.videomaker.std.R;

import app.AppRun;
import app.media.db.MediaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SilentVideoFragmentTest {

    @Test
    public void savesASixSecondVideoAtDoubleSpeedAsAThreeSecondVideoWithItsSound() {
        // A six-second source with the flag set to true; the silent source in the trim tests
        // passes false.
        AppRun.video("walk.mp4", 6, true);
        FragmentActivity screen = AppRun.start();
        AppRun.tap(screen.findViewById(R.id.iv_speed));
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        AppRun.waitFor(() -> list.getChildCount() == 1, 10);
        AppRun.tap(list.getChildAt(0));
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof SilentVideoFragment, 10);

        RadioGroup speeds = screen.findViewById(R.id.rg_speed);
        // Finds the 2.0x option by its label rather than by its position.
        for (int i = 0; i < speeds.getChildCount(); i++) {
            if (((RadioButton) speeds.getChildAt(i)).getText().toString().equals("2.0x")) {
                AppRun.tap(speeds.getChildAt(i));
            }
        }
        Toolbar toolbar = AppRun.fragmentIn(R.id.view_container).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        AppRun.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_name_file)).setText("fast");
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_local_ok));
        // Allows up to 30 for the save to finish and My Studio to replace the editor.
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof MediaTabFragment, 30);

        assertEquals(screen.getString(R.string.save_video_success), ShadowToast.getTextOfLatestToast());
        ViewPager tabs = AppRun.fragmentIn(R.id.view_container).getView().findViewById(R.id.viewPager);
        assertEquals(0, tabs.getCurrentItem());
        List<VideoModel> studio = MediaDbHelper.getInstance(RuntimeEnvironment.getApplication()).getVideoList();
        assertEquals(1, studio.size());
        File saved = new File(studio.get(0).getFilePath());
        assertEquals("fast.mp4", saved.getName());
        // Six seconds at double speed gives three, within 0.2.
        assertEquals(3, AppRun.seconds(saved), 0.2);
        String streams = AppRun.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", saved.getPath());
        assertTrue(streams, streams.contains("video") && streams.contains("audio"));
    }
}
