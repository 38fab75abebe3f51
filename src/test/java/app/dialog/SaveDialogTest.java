/*
 * Builds the two save dialogs directly over the home screen, with a listener that ignores every
 * callback. It checks that the file dialog shows the title it was given. It checks that the video
 * dialog records which convert row was tapped last and hands back its resolution view.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.editor.video.videomaker.std.R;

import app.AppRun;
import app.editor.ui.listener.ActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveDialogTest {

    /**
     * Empty on purpose, because these checks read the dialogs' own state and never what they
     * report.
     */
    private static final ActionListener IGNORED = new ActionListener() {
        public void onEmptyName() {
        }

        public void onInvalidName() {
        }

        public void onNameEntered(String name, String path) {
        }

        public void onCancel() {
        }
    };

    @Test
    public void theSaveDialogsShowTheirTitleAndReportTheRowTapped() {
        FragmentActivity screen = AppRun.start();
        SaveFileDialog file = new SaveFileDialog(screen, IGNORED, "clip", "Save");
        // createDialog is called instead of show; the title is read from the content view it
        // builds.
        file.createDialog();
        assertEquals("Save", ((TextView) file.getContentView().findViewById(R.id.save)).getText().toString());

        SaveVideoDialog video = new SaveVideoDialog(screen, IGNORED, new VideoModel(), null);
        video.show();
        AppRun.tap(video.getContentView().findViewById(R.id.view_fast_convert));
        assertTrue(video.isFastSelected());
        // Tapping slow after fast must clear fast, so the two rows behave as a single choice.
        AppRun.tap(video.getContentView().findViewById(R.id.view_slow_convert));
        assertFalse(video.isFastSelected());
        assertEquals(R.id.tv_preview_resolution, video.getResolutionView().getId());
    }
}
