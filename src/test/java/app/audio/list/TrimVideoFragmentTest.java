package app.audio.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.service.ConvertService;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.editor.video.videomaker.std.R;
import com.google.android.material.tabs.TabLayout;

import app.AppRun;
import app.media.db.MediaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The video editor's three tabs saved as a user does, under scoped storage: each through
 * ConvertService into the output folder, its row, the saved toast and My Studio on its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoFragmentTest {

    @Test
    public void trimsTheChosenRangeAtTheChosenSize() {
        movie("trip.mp4", "640x480", 4);
        openEditor();
        range(0.25, 0.75);
        AppRun.tap(view(R.id.tv_trim));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = ((EditText) dialog.findViewById(R.id.edt_file_name)).getText().toString();
        assertTrue(name, name.startsWith("VC_"));
        // "slow" re-encodes at the size picked from the list.
        AppRun.tap(dialog.findViewById(R.id.view_slow_convert));
        Spinner sizes = dialog.findViewById(R.id.spinner);
        assertEquals("320x240", sizes.getItemAtPosition(2));
        sizes.setSelection(2);
        AppRun.idle();
        AppRun.tap(dialog.findViewById(R.id.tv_ok));

        File saved = saved(name + ".mp4", 0);
        assertEquals(2, AppRun.seconds(saved), 0.1);
        assertEquals("320,240", probe(saved, "v", "width,height"));
        VideoModel row = MediaDbHelper.getInstance(AppRun.shown()).getVideoList().get(0);
        assertEquals(name, row.getTitle());
        assertEquals(saved.getPath(), row.getPath());
        assertEquals(2000, Long.parseLong(row.getDuration()), 100);
    }

    @Test
    public void makesAGif480WideAt10FramesASecond() {
        AppRun.video("trip.mp4", 4, true);
        openEditor();
        tab(1);
        range(0.25, 0.75);
        AppRun.tap(view(R.id.tv_trim));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = ((EditText) dialog.findViewById(R.id.edt_name_file)).getText().toString();
        assertTrue(name, name.startsWith("GIF_"));
        AppRun.tap(dialog.findViewById(R.id.btn_local_ok));

        File saved = saved(name + ".gif", 2);
        // 2 s at 10 frames a second; the last frame lasts a tenth.
        assertEquals(2, AppRun.seconds(saved), 0.15);
        assertEquals("480,10/1", probe(saved, "v", "width,r_frame_rate"));
        GifModel row = MediaDbHelper.getInstance(AppRun.shown()).getGifList().get(0);
        assertEquals(saved.getPath(), row.getPath());
    }

    @Test
    public void addsTheChosenMusicToASilentVideoForTheVideosLength() throws InterruptedException {
        AppRun.video("trip.mp4", 4, false);
        // An MP3 under a name that ffmpeg writes no file for: its cut fails and ends its spinner too.
        File odd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mpga");
        AppRun.ffmpeg("-f", "lavfi", "-i", "sine=frequency=660", "-t", "3", "-f", "mp3", odd.getPath());
        openEditor();
        tab(2);
        view(R.id.view_choose_music).performClick();
        ((FragmentActivity) AppRun.shown()).getSupportFragmentManager().executePendingTransactions();
        // The chooser fills its list on the main thread, not while that thread waits.
        RecyclerView songs = view(R.id.rvMusicList);
        Thread.sleep(1000);
        assertEquals(0, songs.getAdapter().getItemCount());
        takeTheOnlySong();
        odd.delete();
        AppRun.music("song.mp3", 3);
        AppRun.tap(view(R.id.view_choose_music));
        takeTheOnlySong();
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_save, 0);
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = ((EditText) dialog.findViewById(R.id.edt_name_file)).getText().toString();
        assertTrue(name, name.startsWith("VA_"));
        AppRun.tap(dialog.findViewById(R.id.btn_local_ok));

        File saved = saved(name + ".mp4", 0);
        // The 3 s song loops under the whole 4 s video.
        assertEquals(4, AppRun.seconds(saved), 0.1);
        assertEquals("audio", probe(saved, "a", "codec_type"));
        assertEquals(saved.getPath(), MediaDbHelper.getInstance(AppRun.shown()).getVideoList().get(0).getPath());
    }

    @Test
    public void refusesAGifOver20AndAHalfSecondsAndANameWithInvalidCharacters() {
        AppRun.video("trip.mp4", 22, false);
        openEditor();
        tab(1);
        AppRun.tap(view(R.id.tv_trim));
        assertEquals(AppRun.shown().getString(R.string.not_convert_to_gif), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        tab(0);
        AppRun.tap(view(R.id.tv_trim));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText("trip/cut");
        AppRun.tap(dialog.findViewById(R.id.tv_ok));
        assertEquals(AppRun.shown().getString(R.string.name_file_can_not_contain_character), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(MediaUtils.isServiceRunning(ConvertService.class, AppRun.shown()));
    }

    @Test
    public void cancelEndsTheRunAndRemovesThePartialFileSoTheNameCanBeSavedAgain() {
        movie("trip.mp4", "1280x720", 20);
        openEditor();
        AppRun.tap(view(R.id.tv_trim));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText("holiday");
        AppRun.tap(dialog.findViewById(R.id.view_slow_convert));
        AppRun.tap(dialog.findViewById(R.id.tv_ok));
        // Under scoped storage ffmpeg writes into the app's cache first.
        File partial = new File(AppRun.shown().getCacheDir(), "holiday.mp4");
        AppRun.waitFor(() -> partial.length() > 0, 20);
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView percent = progress.findViewById(R.id.tv_percent);
        AppRun.waitFor(() -> percent.getText().toString().endsWith("%"), 20);

        AppRun.tap(progress.findViewById(R.id.tv_cancel));
        AppRun.waitFor(() -> !MediaUtils.isServiceRunning(ConvertService.class, AppRun.shown()), 10);
        assertFalse(progress.isShowing());
        assertFalse(partial.exists());
        assertFalse(new File(StorageUtils.getVideoOutputDirectory(AppRun.shown()), "holiday.mp4").exists());

        // "fast" copies the streams.
        AppRun.tap(view(R.id.tv_trim));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText("holiday");
        AppRun.tap(dialog.findViewById(R.id.tv_ok));
        assertEquals(20, AppRun.seconds(saved("holiday.mp4", 0)), 0.1);
    }

    @Test
    public void sortingRefillsTheVideoListOnTheMainThread() throws InterruptedException {
        AppRun.video("a.mp4", 2, false);
        AppRun.video("b.mp4", 2, false);
        AppRun.start();
        AppRun.tap(AppRun.shown().findViewById(R.id.iv_video_editor));
        RecyclerView list = view(R.id.recycle_view);
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.item_z_a, 0);
        AppRun.waitFor(() -> list.getChildCount() == 2 && "b".equals(firstName(list)), 10);

        menu.performIdentifierAction(R.id.item_a_z, 0);
        Thread.sleep(1000);
        assertEquals("b", firstName(list));
        AppRun.waitFor(() -> "a".equals(firstName(list)), 10);
    }

    /** The name the list's adapter gives its first row now, without waiting for a layout. */
    @SuppressWarnings("unchecked")
    private static String firstName(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** In the music chooser: waits for its list, takes its first song and waits for the editor's cut. */
    private static void takeTheOnlySong() {
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof MusicChooserFragment, 10);
        RecyclerView songs = view(R.id.rvMusicList);
        AppRun.waitFor(() -> songs.getChildCount() > 0, 10);
        AppRun.tap(songs.getChildAt(0));
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_done, 0);
        // Back in the editor, which cuts the chosen range of the song behind a spinner.
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof TrimVideoFragment
                && !ShadowDialog.getLatestDialog().isShowing(), 20);
    }

    /** A test video with sound under Movies/, of the given frame size. */
    private static void movie(String name, String size, int seconds) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        AppRun.ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", file.getPath());
    }

    /** Home, "Video editor", the only video in the list, and the editor it opens. */
    private static void openEditor() {
        AppRun.start();
        AppRun.tap(view(R.id.iv_video_editor));
        RecyclerView list = view(R.id.recycle_view);
        AppRun.waitFor(() -> list.getChildCount() > 0, 10);
        AppRun.tap(list.getChildAt(0));
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof TrimVideoFragment, 20);
    }

    private static <T extends View> T view(int id) {
        return AppRun.fragmentIn(R.id.view_container).getView().findViewById(id);
    }

    private static void tab(int position) {
        ((TabLayout) view(R.id.tabLayout)).getTabAt(position).select();
        AppRun.idle();
        // The player keeps its height after each tab change.
        assertTrue(((View) view(R.id.bvp).getParent()).getHeight() > 0);
    }

    /** Drags the timeline's handles to the given fractions of the video. */
    private static void range(double from, double to) {
        View timeline = view(R.id.video_timeline);
        // The track is inset by 16dp on each side (mdpi: 16 px).
        float width = timeline.getWidth() - 32;
        AppRun.drag(timeline, 16 + width, (float) (16 + width * to));
        AppRun.drag(timeline, 16, (float) (16 + width * from));
    }

    /** Waits for the save to end and checks the saved toast, My Studio's tab and the file. */
    private static File saved(String fileName, int studioTab) {
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof MediaTabFragment, 60);
        assertEquals(AppRun.shown().getString(R.string.save_video_success), ShadowToast.getTextOfLatestToast());
        assertEquals(studioTab, ((ViewPager) view(R.id.viewPager)).getCurrentItem());
        File file = new File(StorageUtils.getVideoOutputDirectory(AppRun.shown()), fileName);
        assertTrue(file.getPath(), file.isFile());
        return file;
    }

    /** The entries of the file's first stream of a kind ("v" or "a"), as ffprobe prints them. */
    private static String probe(File file, String stream, String entries) {
        return AppRun.run("ffprobe", "-v", "error", "-select_streams", stream + ":0", "-show_entries",
                "stream=" + entries, "-of", "csv=p=0", file.getPath());
    }
}
