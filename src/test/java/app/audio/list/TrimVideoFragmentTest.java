package app.audio.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.editor.video.videomaker.std.R;

import app.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoFragmentTest {

    @Test
    public void trial() {
        File source = AppRun.video("clip.mp4", 4, true);
        AppRun.start();
        AppRun.tap(AppRun.shown().findViewById(R.id.iv_video_editor));
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof VideoListFragment, 10);
        RecyclerView list = AppRun.shown().findViewById(R.id.recycle_view);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 10);
        AppRun.tap(list.getChildAt(0));
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof TrimVideoFragment, 20);
        AppRun.tap(AppRun.shown().findViewById(R.id.tv_trim));
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppRun.tap(dialog.findViewById(R.id.tv_ok));
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null, 30);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("FRAG " + AppRun.fragmentIn(R.id.view_container));
    }
}
