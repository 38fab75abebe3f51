/*
 * Exercises My Studio, a tabbed pager of video, audio and GIF lists, against real files made by
 * ffmpeg and entered both in the media store and in the app's Model table. Each test first makes
 * its files with save, then opens My Studio from the home screen. It then calls list, which waits
 * until a page's progress bar is gone and its RecyclerView shows an exact row count. The tests
 * cover order and day headers, search, playback, opening and sharing, rename, delete in single and
 * selection mode, and setting a ringtone behind the write-settings permission. They also cover
 * reload timing and a missing file. inStudio and inMediaStore read the two stores directly to
 * check that each action keeps them in step.
 */
package app.audio.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.editor.video.videomaker.std.R;
import com.google.android.material.tabs.TabLayout;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import app.AppRun;
import app.media.db.MediaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MediaTabFragmentTest {
    /**
     * Date pattern of the day headers, and of the start of each row's time label.
     */
    private static final String DAY = "yyyy/MM/dd";

    @Test
    public void listsEachTabNewestFirstWithDayHeadersAndPlaysItsFiles() throws Exception {
        FragmentActivity screen = AppRun.start();
        // Section 0 is video; the ffmpeg arguments end before the output path, which save appends.
        save("old.mp4", 0, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "3", "-pix_fmt", "yuv420p");
        // old.mp4 was saved yesterday.
        MediaDbHelper.getInstance(screen).getWritableDatabase().execSQL("UPDATE Model SET DateTime = DateTime - 86400 WHERE Title = 'old'");
        // Saved after old, which was moved back a day, so clip must be the first row.
        File clip = save("clip.mp4", 0, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "2", "-pix_fmt", "yuv420p");
        File song = save("song.mp3", 1, "-f", "lavfi", "-i", "sine=frequency=660", "-t", "3");
        File gif = save("anim.gif", 2, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5", "-t", "1");

        AppRun.tap(screen.findViewById(R.id.iv_my_studio));
        assertTrue(AppRun.fragmentIn(R.id.view_container) instanceof MediaTabFragment);
        // Waits for exactly two video rows; the audio and GIF pages are checked for one row each
        // below.
        RecyclerView videos = list(StudioVideoFragment.class, 2);
        View row = videos.getChildAt(0);
        assertEquals(videos.getWidth(), row.getWidth());
        assertEquals("clip", text(row, R.id.tv_name));
        // The time label begins with today's date followed by a space.
        assertTrue(text(row, R.id.tv_time).startsWith(new SimpleDateFormat(DAY).format(new Date()) + " "));
        // For a video tv_date_time holds only the formatted size; the audio and GIF rows below add
        // more after it.
        assertEquals(MediaUtils.formatSize(clip.length()), text(row, R.id.tv_date_time));
        assertEquals("00:02", text(row, R.id.tv_time1));
        // Each row shows its own header because the two fall on different days: today for clip,
        // and for old now minus 86400000 ms, one day.
        assertEquals(new SimpleDateFormat(DAY).format(new Date()), text(row, R.id.tv_first_item));
        assertTrue(row.findViewById(R.id.tv_first_item).isShown());
        row = videos.getChildAt(1);
        assertEquals("old", text(row, R.id.tv_name));
        assertEquals("00:03", text(row, R.id.tv_time1));
        assertEquals(new SimpleDateFormat(DAY).format(new Date(System.currentTimeMillis() - 86400000L)), text(row, R.id.tv_first_item));
        assertTrue(row.findViewById(R.id.tv_first_item).isShown());
        // The audio line joins the size, the bitrate "128" stored by save plus "kbps", and the
        // mm:ss duration, with two spaces between them.
        assertEquals(MediaUtils.formatSize(song.length()) + "  128kbps  00:03", text(list(AudioListFragment.class, 1).getChildAt(0), R.id.tv_date_time));
        assertEquals(MediaUtils.formatSize(gif.length()) + "  GIF", text(list(GifListFragment.class, 1).getChildAt(0), R.id.tv_date_time));

        // One query filters all three pages: one video matches, and the audio and GIF pages drop
        // to zero rows.
        search("old");
        assertEquals("old", text(list(StudioVideoFragment.class, 1).getChildAt(0), R.id.tv_name));
        list(AudioListFragment.class, 0);
        list(GifListFragment.class, 0);
        // Clearing the query brings back the full lists before the next step.
        search("");

        AppRun.tap(list(StudioVideoFragment.class, 2).getChildAt(0));
        assertTrue(AppRun.fragmentIn(R.id.view_container) instanceof VideoPlayFragment);
        assertEquals("clip", ((Toolbar) AppRun.fragmentIn(R.id.view_container).getView().findViewById(R.id.toolbar)).getTitle());
        BetterVideoPlayer player = screen.findViewById(R.id.bvp);
        // Waits for playback to start before the player's duration is compared.
        AppRun.waitFor(player::isPlaying, 5);
        // The player reports milliseconds: the file's measured seconds times 1000, rounded, so 2.0
        // s gives 2000.
        assertEquals(Math.round(AppRun.seconds(clip) * 1000), player.getDuration());
        screen.onBackPressed();
        AppRun.idle();
        // Back in My Studio, the search still filters the lists it shows.
        search("old");
        list(StudioVideoFragment.class, 1);
        search("");

        // Opens the options sheet of the first video row, clip, and its open-file action.
        AppRun.tap(list(StudioVideoFragment.class, 2).getChildAt(0).findViewById(R.id.iv_more));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_file));
        // Robolectric records the started intent instead of launching a viewer.
        Intent open = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        // The read grant is needed for the viewer to open the content URI; reading that URI
        // through the resolver must give every byte of the file.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = screen.getContentResolver().openInputStream(open.getData())) {
            assertEquals(clip.length(), in.readAllBytes().length);
        }

        tab(1);
        AppRun.tap(list(AudioListFragment.class, 1).getChildAt(0));
        // Tapping an audio row shows PlaybackDialog as a fragment tagged "dialog_playback".
        Dialog playback = ((PlaybackDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog_playback")).getDialog();
        assertTrue(playback.isShowing());
        assertEquals("song", ((TextView) playback.findViewById(R.id.file_name_text_view)).getText().toString());
        assertEquals("00:03", ((TextView) playback.findViewById(R.id.file_length_text_view)).getText().toString());
        // The seek bar's maximum is the song's length in milliseconds.
        assertEquals(Math.round(AppRun.seconds(song) * 1000), ((SeekBar) playback.findViewById(R.id.seekbar)).getMax());
        playback.dismiss();
        AppRun.idle();

        AppRun.tap(list(AudioListFragment.class, 1).getChildAt(0).findViewById(R.id.iv_more));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_share));
        // Share goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent share = shadowOf(screen.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        try (InputStream in = screen.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(song.length(), in.readAllBytes().length);
        }

        tab(2);
        AppRun.tap(list(GifListFragment.class, 1).getChildAt(0));
        // A GIF opens in the second container, view_container1, while My Studio stays in
        // view_container.
        GifPlayFragment gifPlayer = (GifPlayFragment) AppRun.fragmentIn(R.id.view_container1);
        assertEquals("anim", ((Toolbar) gifPlayer.getView().findViewById(R.id.toolbar)).getTitle());
        assertNotNull(((ImageView) gifPlayer.getView().findViewById(R.id.iv_gif)).getDrawable());
        screen.onBackPressed();
        AppRun.idle();
        // Back removes the GIF player and leaves My Studio in place.
        assertNull(AppRun.fragmentIn(R.id.view_container1));
        assertTrue(AppRun.fragmentIn(R.id.view_container) instanceof MediaTabFragment);
    }

    @Test
    public void renameRefusesATakenNameThenMovesTheFileAndItsRows() {
        FragmentActivity screen = AppRun.start();
        File clip = save("clip.mp4", 0, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "2", "-pix_fmt", "yuv420p");
        // taken.mp4 is one second long, so its duration after the refused rename shows clip did
        // not replace it.
        File taken = save("taken.mp4", 0, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "1", "-pix_fmt", "yuv420p");
        File gif = save("anim.gif", 2, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5", "-t", "1");
        AppRun.tap(screen.findViewById(R.id.iv_my_studio));

        // Renaming to an existing name is refused with a toast, and nothing moves on disk or in
        // the Model table.
        rename(rowNamed(list(StudioVideoFragment.class, 2), "clip"), "clip", "taken");
        assertEquals("File name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        assertEquals(1, AppRun.seconds(taken), 0.1);
        assertTrue(inStudio(clip));

        // A free name moves clip.mp4 to trip.mp4 in the same folder, keeping the extension, and
        // updates the Model row and the media store entry.
        rename(rowNamed(list(StudioVideoFragment.class, 2), "clip"), "clip", "trip");
        File trip = new File(clip.getParentFile(), "trip.mp4");
        assertFalse(clip.exists());
        assertEquals(2, AppRun.seconds(trip), 0.1);
        assertFalse(inStudio(clip));
        assertTrue(inStudio(trip));
        assertFalse(inMediaStore(clip));
        assertTrue(inMediaStore(trip));
        AppRun.tap(rowNamed(list(StudioVideoFragment.class, 2), "trip").findViewById(R.id.iv_more));
        // The details dialog shows title, path, mm:ss duration and a date starting dd/MM/yyyy.
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_detail));
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Title: trip", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Path: " + trip.getPath(), ((TextView) details.findViewById(R.id.tvFilePath)).getText().toString());
        assertEquals("Duration: 00:02", ((TextView) details.findViewById(R.id.tvDuaration)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.tvDateTime)).getText().toString()
                .startsWith("Date: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));

        tab(2);
        // A GIF rename keeps the .gif extension and the row shows the new title.
        rename(list(GifListFragment.class, 1).getChildAt(0), "anim", "loop");
        File loop = new File(gif.getParentFile(), "loop.gif");
        assertTrue(loop.exists());
        assertTrue(inStudio(loop));
        assertEquals("loop", text(list(GifListFragment.class, 1).getChildAt(0), R.id.tv_name));
    }

    @Test
    public void deletesAfterConfirmationAndInTheSelectionMode() {
        FragmentActivity screen = AppRun.start();
        File clip = save("clip.mp4", 0, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "2", "-pix_fmt", "yuv420p");
        File anim = save("anim.gif", 2, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5", "-t", "1");
        File loop = save("loop.gif", 2, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5", "-t", "1");
        AppRun.tap(screen.findViewById(R.id.iv_my_studio));

        // With a single video, list waits for one row and its options are opened.
        AppRun.tap(list(StudioVideoFragment.class, 1).getChildAt(0).findViewById(R.id.iv_more));
        Dialog options = ShadowDialog.getLatestDialog();
        AppRun.tap(options.findViewById(R.id.btn_delete));
        // Cancelling the confirmation keeps the file, and the options sheet stays usable for a
        // second delete tap.
        AppRun.tap(confirmation().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(clip.exists());
        AppRun.tap(options.findViewById(R.id.btn_delete));
        AppRun.tap(confirmation().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
        assertFalse(inMediaStore(clip));
        // Waiting for zero rows shows the page has reloaded after the delete.
        list(StudioVideoFragment.class, 0);
        assertFalse(inStudio(clip));

        tab(2);
        RecyclerView gifs = list(GifListFragment.class, 2);
        // A long click starts selection mode with that row checked; the action bar title is the
        // selected count.
        assertTrue(gifs.getChildAt(0).performLongClick());
        AppRun.idle();
        // The contextual action bar is found by type anywhere under the window's decor view.
        ActionBarContextView bar = find(screen.getWindow().getDecorView(), ActionBarContextView.class);
        // Checkboxes appear on every row, the unselected second one included.
        assertTrue(gifs.getChildAt(1).findViewById(R.id.checkbox).isShown());
        assertEquals("1", bar.getTitle().toString());
        // Check all raises the count from 1 to 2.
        AppRun.tap(actionItem(bar, R.id.item_check_all));
        assertEquals("2", bar.getTitle().toString());
        AppRun.tap(actionItem(bar, R.id.item_delete));
        AppRun.tap(confirmation().getButton(DialogInterface.BUTTON_POSITIVE));
        list(GifListFragment.class, 0);
        // Deleting ends selection mode, so the action bar is no longer shown.
        assertFalse(bar.isShown());
        for (File gif : new File[]{anim, loop}) {
            assertFalse(gif.exists());
            assertFalse(inMediaStore(gif));
            assertFalse(inStudio(gif));
        }
    }

    @Test
    public void setsTheRingtoneAfterAskingForTheWriteSettingsPermission() {
        FragmentActivity screen = AppRun.start();
        File song = save("song.mp3", 1, "-f", "lavfi", "-i", "sine=frequency=660", "-t", "3");
        // As on a new phone, the app may not write the system settings until the user allows it.
        AppOpsManager appOps = screen.getSystemService(AppOpsManager.class);
        // MODE_DEFAULT for the write-settings op makes canWrite false, as asserted next.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(Settings.System.canWrite(screen));
        AppRun.tap(screen.findViewById(R.id.iv_my_studio));
        tab(1);

        AppRun.tap(list(AudioListFragment.class, 1).getChildAt(0).findViewById(R.id.iv_more));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_ringtone));
        // The ringtone action must first send the user to the system's write-settings screen for
        // this package.
        Intent ask = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + screen.getPackageName(), ask.getDataString());
        // No ringtone has been set while the permission is missing.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));

        // Grants the op, then delivers the settings screen's result as if the user came back from
        // it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        AppRun.idle();
        assertEquals("Set as default ringtone", ShadowToast.getTextOfLatestToast());
        // The ringtone is the song's entry under the external audio content URI, joined by its
        // media id.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + MediaUtils.getMediaId(song.getPath(), screen),
                String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void listsChangeOnlyWhenTheirReloadEndsOnTheMainThread() throws Exception {
        FragmentActivity screen = AppRun.start();
        save("clip.mp4", 0, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "1", "-pix_fmt", "yuv420p");
        save("song.mp3", 1, "-f", "lavfi", "-i", "sine=frequency=660", "-t", "1");
        File gif = save("anim.gif", 2, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5", "-t", "1");
        AppRun.tap(screen.findViewById(R.id.iv_my_studio));
        // The three RecyclerViews are kept so their adapters can be read later without going
        // through list, which waits.
        RecyclerView videos = list(StudioVideoFragment.class, 1);
        RecyclerView songs = list(AudioListFragment.class, 1);
        RecyclerView gifs = list(GifListFragment.class, 1);
        // Saved meanwhile: each list shows its new file after its next reload, which a rename starts.
        save("more.mp4", 0, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "1", "-pix_fmt", "yuv420p");
        save("more.mp3", 1, "-f", "lavfi", "-i", "sine=frequency=660", "-t", "1");

        // rename leaves the main looper to the caller, so during the sleep no reload result can
        // reach the adapter: it still counts one item until list waits for two rows.
        rename(videos.getChildAt(0), "clip", "trip");
        Thread.sleep(1000);
        assertEquals(1, videos.getAdapter().getItemCount());
        list(StudioVideoFragment.class, 2);

        tab(1);
        // A slash is refused as a special character.
        rename(songs.getChildAt(0), "song", "a/b");
        assertEquals("File name can not contain special characters", ShadowToast.getTextOfLatestToast());
        // The valid rename, like the video one, reloads the audio list in the background and picks
        // up more.mp3.
        rename(songs.getChildAt(0), "song", "tune");
        Thread.sleep(1000);
        assertEquals(1, songs.getAdapter().getItemCount());
        list(AudioListFragment.class, 2);

        // A tap on a GIF whose file is gone tells so, and the reload drops it.
        tab(2);
        assertTrue(gif.delete());
        // Clicked directly rather than through AppRun.tap, so the count below is read before the
        // reload's result is delivered.
        gifs.getChildAt(0).performClick();
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000);
        assertEquals(1, gifs.getAdapter().getItemCount());
        // After the reload the missing GIF is gone from the list.
        list(GifListFragment.class, 0);
    }

    @Test
    public void aSongWhoseFileIsGoneShowsItCannotPlay() {
        FragmentActivity screen = AppRun.start();
        File song = save("song.mp3", 1, "-f", "lavfi", "-i", "sine=frequency=660", "-t", "1");
        AppRun.tap(screen.findViewById(R.id.iv_my_studio));
        tab(1);
        // The file is removed after the list has loaded, so its row is still there to tap.
        assertTrue(song.delete());
        AppRun.tap(list(AudioListFragment.class, 1).getChildAt(0));
        Dialog playback = ((PlaybackDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog_playback")).getDialog();
        assertEquals("Can not play this file", ShadowToast.getTextOfLatestToast());
        ImageView play = playback.findViewById(R.id.fab_play);
        // The play button keeps its play icon, checked by the resource the drawable was created
        // from.
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only looks at rows currently laid out as children, and fails the test when none has that
     * name.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The page of that kind in My Studio's pager, once its list shows that many rows. */
    private static RecyclerView list(Class<? extends BaseFragment> kind, int rows) {
        // The pages are My Studio's child fragments, matched by class; the first match is used.
        MediaTabFragment studio = (MediaTabFragment) AppRun.fragmentIn(R.id.view_container);
        for (Fragment page : studio.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(page)) {
                RecyclerView list = page.getView().findViewById(R.id.recycle_view);
                // Both conditions are needed: a wait for zero rows must not pass before loading
                // has ended.
                AppRun.waitFor(() -> page.getView().findViewById(R.id.progressbar).getVisibility() == View.GONE
                        && list.getChildCount() == rows, 10);
                return list;
            }
        }
        throw new AssertionError("no page " + kind);
    }

    /**
     * Selects the tab on whatever screen AppRun.shown returns, then idles so the pager settles.
     */
    private static void tab(int index) {
        ((TabLayout) AppRun.shown().findViewById(R.id.tabLayout)).getTabAt(index).select();
        AppRun.idle();
    }

    /** Types the text into the search of My Studio's toolbar. */
    private static void search(String text) {
        Toolbar toolbar = AppRun.fragmentIn(R.id.view_container).getView().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery(text, false);
        AppRun.idle();
    }

    /**
     * Renames the row's file through its options: the name dialog shows the old name first. The
     * tap on OK leaves the main looper to the caller.
     */
    private static void rename(View row, String oldName, String newName) {
        AppRun.tap(row.findViewById(R.id.iv_more));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rename));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.edt_name_file);
        assertEquals(oldName, name.getText().toString());
        name.setText(newName);
        dialog.findViewById(R.id.btn_local_ok).performClick();
    }

    /** The yes/no question on top (the options sheet is shown again behind it). */
    private static AlertDialog confirmation() {
        // Keeps the last AlertDialog that is still showing, in the order ShadowDialog lists shown
        // dialogs.
        AlertDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                shown = (AlertDialog) dialog;
            }
        }
        assertNotNull(shown);
        return shown;
    }

    /**
     * Starts at the first ActionMenuItemView in the bar and walks its following siblings in the
     * same parent; every later sibling is cast to an action item.
     */
    private static View actionItem(ActionBarContextView bar, int id) {
        for (ActionMenuItemView item = find(bar, ActionMenuItemView.class); item != null; ) {
            if (item.getItemData().getItemId() == id) {
                return item;
            }
            ViewGroup parent = (ViewGroup) item.getParent();
            int next = parent.indexOfChild(item) + 1;
            item = next < parent.getChildCount() ? (ActionMenuItemView) parent.getChildAt(next) : null;
        }
        throw new AssertionError("no action " + id);
    }

    /**
     * Depth-first in child order, including the view itself; null when nothing under it has that
     * type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean inStudio(File file) {
        // A connection of its own: a list's reload in the background closes the helper's database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MediaDbHelper.getInstance(RuntimeEnvironment.getApplication())
                .getDatabaseName(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT _id FROM Model WHERE Path = ?", new String[]{file.getPath()})) {
            // True when any Model row has exactly this path.
            return cursor.moveToFirst();
        }
    }

    /**
     * Queries the media store's external files table by its DATA column, which holds the file
     * path.
     */
    private static boolean inMediaStore(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getPath()}, null)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Saves a result in the app's output folder as ConvertService leaves it: the file made by
     * ffmpeg, its media store entry, and the studio's row (section 0 video, 1 audio, 2 GIF).
     */
    private static File save(String name, int section, String... input) {
        Context context = RuntimeEnvironment.getApplication();
        // Audio goes to the audio output folder, while video and GIF both go to the video output
        // folder.
        File out = new File(section == 1 ? StorageUtils.getAudioOutputDirectory(context) : StorageUtils.getVideoOutputDirectory(context), name);
        // Copies the ffmpeg arguments into an array one slot longer, for the output path.
        String[] args = Arrays.copyOf(input, input.length + 1);
        args[input.length] = out.getPath();
        AppRun.ffmpeg(args);
        Uri[] uri = new Uri[1];
        // The callback writes the scanned content URI into a one-element array the lambda can
        // write to; the insert below reads it right away.
        MediaScannerConnection.scanFile(context, new String[]{out.getPath()}, null, (path, scanned) -> uri[0] = scanned);
        // The title is the name without its extension, so "song.mp3" gives "song"; GIFs store
        // duration 0, only videos a size and only audio the "128" bitrate.
        MediaDbHelper.getInstance(context).insertRecord(name.substring(0, name.lastIndexOf('.')), out.getPath(),
                section == 2 ? 0L : MediaUtils.getDuration(out.getPath()), String.valueOf(out.length()), section,
                section == 0 ? "320x240" : "", section == 1 ? "128" : "", uri[0].toString());
        return out;
    }
}
