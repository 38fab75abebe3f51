/*
 * Drives the Video to MP3 screen from start to finish under Robolectric. Each test makes a clip on
 * external storage and opens it through pickVideo. The clip is then either converted or refused. A
 * conversion picks a format and a bitrate from the popups, may trim on the timeline, and goes
 * through save, which fills in the name dialog and waits until MediaTabFragment holds the
 * container. The result is checked three ways: the toast, the row MediaDbHelper lists as music,
 * and an ffprobe of the written file.
 */
package app.audio.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.video.VideoTimelineView;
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
public class VideoToMp3FragmentTest {

    /** Home's fourth button, then the only video of the list; gives the screen after the probe. */
    private static FragmentActivity pickVideo() {
        FragmentActivity screen = AppRun.start();
        AppRun.tap(screen.findViewById(R.id.iv_merger));
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // Polls until the list holds exactly one row, so the tap below lands on the clip this test
        // made and not on a list that is still loading.
        AppRun.waitFor(() -> list.getChildCount() == 1, 10);
        AppRun.tap(list.getChildAt(0));
        return screen;
    }

    /** Saves under the name from the toolbar's save and waits for My Studio. */
    private static void save(String name) {
        // The fragment in view_container must be the conversion screen by now; its save item is
        // fired through the menu rather than by tapping a view.
        Toolbar toolbar = AppRun.fragmentIn(R.id.view_container).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        // Idles so that the dialog opened by the save item exists before
        // ShadowDialog.getLatestDialog is read.
        AppRun.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_name_file)).setText(name);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_local_ok));
        // Waits 30 here against 10 elsewhere, since the tests read the written file as soon as
        // this returns.
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof MediaTabFragment, 30);
    }

    @Test
    public void savesSecondsTwoToSixOfAnMp4AsAnMp3At128kIntoMyStudio() {
        // Eight seconds with sound; the quarter trims below only land on 2 s and 6 s because the
        // clip is 8 s long.
        AppRun.video("talk.mp4", 8, true);
        FragmentActivity screen = pickVideo();
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof VideoToMp3Fragment, 10);

        TextView format = screen.findViewById(R.id.tv_show_format);
        // AAC (Fast) is what shows before any choice is made; picking MP3 must relabel it and
        // leave the bitrate at 128kbps.
        assertEquals("AAC (Fast)", format.getText().toString());
        AppRun.tap(screen.findViewById(R.id.view_format));
        AppRun.tapPopupItem("MP3");
        assertEquals("MP3", format.getText().toString());
        assertEquals("128kbps", ((TextView) screen.findViewById(R.id.tv_show_bitrate)).getText().toString());
        // The handles sit 16dp in from the ends of the timeline; 8 s a quarter in from each gives 2 s to 6 s.
        VideoTimelineView timeline = screen.findViewById(R.id.video_timeline);
        float inset = 16 * screen.getResources().getDisplayMetrics().density;
        // Worked example at density 1.0 with a 432 px timeline: inset is 16, quarter is (432 - 32)
        // / 4 = 100, so the left handle moves from 16 to 116 and the right from 416 to 316.
        float quarter = (timeline.getWidth() - 2 * inset) / 4;
        AppRun.drag(timeline, inset, inset + quarter);
        AppRun.drag(timeline, timeline.getWidth() - inset, timeline.getWidth() - inset - quarter);
        save("song");

        // After save returns, the toast, the selected tab, the stored row and the file on disk are
        // checked in turn.
        assertEquals(screen.getString(R.string.save_audio_success), ShadowToast.getTextOfLatestToast());
        ViewPager tabs = AppRun.fragmentIn(R.id.view_container).getView().findViewById(R.id.viewPager);
        assertEquals(1, tabs.getCurrentItem());
        List<MusicModel> studio = MediaDbHelper.getInstance(RuntimeEnvironment.getApplication()).getMusicList();
        assertEquals(1, studio.size());
        // The row keeps the bitrate as the bare number 128, while the probe below reports the
        // stream in bits per second, 128000.
        assertEquals("128", studio.get(0).getBitrate());
        File saved = new File(studio.get(0).getPath());
        assertEquals("song.mp3", saved.getName());
        // Six seconds minus two leaves 4 s, allowed 0.1 s either way.
        assertEquals(4, AppRun.seconds(saved), 0.1);
        // csv=p=0 prints values without keys, so a single audio stream gives one line such as
        // mp3,128000.
        assertEquals("mp3,128000", AppRun.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,bit_rate",
                "-of", "csv=p=0", saved.getPath()));
    }

    @Test
    public void savesAnAviAsAnM4aAtTheBitrateItShows() {
        // Noise, so that the file takes the bitrate it is given.
        File avi = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "noise.avi");
        // A test pattern plus noise audio for 8 s, written as AVI into the public Movies folder
        // that pickVideo's list shows.
        AppRun.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "anoisesrc",
                "-t", "8", "-pix_fmt", "yuv420p", avi.getPath());
        FragmentActivity screen = pickVideo();
        AppRun.waitFor(() -> AppRun.fragmentIn(R.id.view_container) instanceof VideoToMp3Fragment, 10);
        // The order matters: 320kbps is picked first and the format is changed after, and
        // switching to M4A puts the shown bitrate back to 128kbps, which the file must follow.
        AppRun.tap(screen.findViewById(R.id.view_bitrate));
        AppRun.tapPopupItem("320kbps");
        AppRun.tap(screen.findViewById(R.id.view_format));
        AppRun.tapPopupItem("M4A");
        assertEquals("128kbps", ((TextView) screen.findViewById(R.id.tv_show_bitrate)).getText().toString());
        save("noise");

        File saved = new File(MediaDbHelper.getInstance(RuntimeEnvironment.getApplication()).getMusicList().get(0).getPath());
        assertEquals("noise.m4a", saved.getName());
        // Asks for the container's format name as well as the stream, so the output has a stream
        // line and a format line.
        String probe = AppRun.run("ffprobe", "-v", "error", "-show_entries", "format=format_name:stream=codec_name,bit_rate",
                "-of", "csv=p=0", saved.getPath());
        // The stream line must come first, as aac followed by its bit rate; m4a is looked for
        // anywhere in the output, since ffprobe gives the format name as a comma list.
        assertTrue(probe, probe.startsWith("aac,") && probe.contains("m4a"));
        // Splitting on commas and newlines makes field 1 the stream's bit rate, which need only be
        // within 15000 of 128000: 131000 passes, while the 320000 picked first would not.
        assertEquals(128000, Integer.parseInt(probe.split("[,\\n]")[1]), 15000);
    }

    @Test
    public void refusesAVideoWithoutSound() {
        AppRun.video("mute.mp4", 8, false);
        FragmentActivity screen = pickVideo();
        // No conversion screen is waited for, because the refusal shows as a toast and the app
        // stays on the video list.
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null, 10);

        assertEquals(screen.getString(R.string.msg_dont_have_audio_in_video), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.fragmentIn(R.id.view_container) instanceof VideoListFragment);
    }
}
