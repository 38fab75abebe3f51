/*
 * Checks MediaUtils' parsers against logs that ffmpeg writes for real files, run through the same
 * TrimVideoFragment.executeFfmpeg call the app uses. Probe logs come from running ffmpeg with only
 * an input, which ends in a nonzero code but still prints each stream. Output logs come from real
 * conversions, where the parsers must read the written streams. The pure helpers for names,
 * extensions, filtering, times, sizes and dates are checked against fixed values.
 */
package com.dallavan.videoeditorv2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dallavan.videoeditorv2.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import app.AppRun;
import app.audio.list.TrimVideoFragment;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    /** Runs ffmpeg with the arguments as the app does and gives back {return code, log}. */
    private static Object[] ffmpeg(String... command) {
        Object[] result = new Object[2];
        // The callback stores the code before the log, so once waitFor sees the log, the code is
        // already there.
        TrimVideoFragment.executeFfmpeg((code, log) -> {
            result[0] = code;
            result[1] = log;
        }, command);
        AppRun.waitFor(() -> result[1] != null, 30);
        return result;
    }

    /** The probe of VideoListFragment: the log of "-i" alone, which ends with an error code. */
    private static String probe(File file) {
        Object[] result = ffmpeg("-i", file.getPath());
        int code = (int) result[0];
        // A probe has no output to write and must end in failure, but neither 0 nor 255 is
        // accepted.
        assertTrue("code " + code, code != 0 && code != 255);
        return (String) result[1];
    }

    @Test
    public void probeParsersReadTheStreamsOfRealFiles() {
        String withSound = probe(AppRun.video("sound.mp4", 1, true));
        // extractResolution's result has two characters before the size, so substring(2) leaves
        // 320x240, which is split into its two numbers.
        assertArrayEquals(new String[]{"320", "240"}, MediaUtils.extractResolution(withSound).substring(2).split("x"));
        assertEquals("4:3", MediaUtils.getAspectRatio(withSound));
        assertEquals("h264", MediaUtils.getVideoCodec(withSound));
        assertFalse(MediaUtils.getVideoFormat(withSound).contains("h263"));
        assertEquals("aac", MediaUtils.getAudioCodec(withSound));
        assertTrue(MediaUtils.getAudioFormat(withSound).toLowerCase().contains("aac"));

        File h263 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "silent.3gp");
        // A video-only H.263 clip, so the audio parsers see no audio stream.
        AppRun.ffmpeg("-f", "lavfi", "-i", "testsrc=size=176x144:rate=25", "-t", "1", "-c:v", "h263", h263.getPath());
        String silent = probe(h263);
        assertEquals("176x144", MediaUtils.extractResolution(silent).substring(2));
        assertTrue(MediaUtils.getVideoFormat(silent).contains("h263"));
        // With no audio stream, getAudioCodec gives the empty string rather than null.
        assertEquals("", MediaUtils.getAudioCodec(silent));
        assertFalse(MediaUtils.getAudioFormat(silent).toLowerCase().contains("aac"));

        File webm = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "vp9.webm");
        AppRun.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine",
                "-t", "1", "-c:v", "libvpx-vp9", "-deadline", "realtime", webm.getPath());
        String vp9 = probe(webm);
        assertEquals("320x240", MediaUtils.extractResolution(vp9).substring(2));
        assertTrue(MediaUtils.getVideoCodec(vp9).contains("vp9"));
        assertEquals("opus", MediaUtils.getAudioCodec(vp9));
        assertFalse(MediaUtils.getAudioFormat(vp9).toLowerCase().contains("aac"));
    }

    @Test
    public void outputParsersReadTheWrittenStreamsNotTheSource() {
        File source = AppRun.video("source.mp4", 2, true);
        String dir = source.getParent() + File.separator;

        // Scaled to 160x120, a size the source lacks, so a parser that read the input section
        // would fail the check.
        Object[] scaled = ffmpeg("-ss", "0", "-i", source.getPath(), "-t", "1", "-vf", "scale=160:120", dir + "small.mp4");
        assertEquals(0, scaled[0]);
        String log = (String) scaled[1];
        // ConvertService: the size after the first "Output #", without its first two characters.
        assertEquals("160x120", MediaUtils.extractResolution(log.split("Output #")[1]).substring(2));
        // The source's length and the last progress time, as parseTimeSeconds reads them.
        String duration = log.substring(log.indexOf("Duration: ") + 10).split(",")[0];
        assertEquals(2.0, MediaUtils.parseTimeSeconds(duration, 0), 0.05);
        // lastIndexOf takes the final progress line; its first token after time= is the encoded
        // time, about 1 s given -t 1.
        String time = log.substring(log.lastIndexOf("time=") + 5).trim().split("\\s+")[0];
        assertEquals(1.0, MediaUtils.parseTimeSeconds(time, 0), 0.1);

        // Here -ss and -t come after -i, so they trim the output rather than seek the input.
        Object[] mp3 = ffmpeg("-i", source.getPath(), "-ss", "0", "-t", "1", "-b:a", "96k", dir + "sound.mp3");
        assertEquals(0, mp3[0]);
        // ConvertService keeps the second space-separated word: the bitrate written, not the source's.
        assertEquals("96", MediaUtils.extractBitrate((String) mp3[1]).split(" ")[1]);
    }

    @Test
    public void nameChecksAndExtensions() {
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            // Each of the nine reserved characters is tried inside an otherwise valid name.
            assertTrue("" + c, MediaUtils.isInvalidFileName("VC_" + c + "1"));
        }
        // Digits, spaces, dots, a hyphen and non-ASCII letters all pass.
        assertFalse(MediaUtils.isInvalidFileName("VC_2024-03-05 13.07 Video mới"));
        // The extension is taken from the last dot, with the dot kept: clip.v2.mp4 gives .mp4, and
        // a dot in a folder name does not count.
        assertEquals(".mp4", MediaUtils.getExtension("/sdcard/DCIM/BsVideoEditor/clip.v2.mp4"));
        assertEquals("", MediaUtils.getExtension("/sdcard/my.folder/clip"));
        // The format name is the extension without its dot, upper-cased.
        assertEquals("GIF", MediaUtils.getFormatName("/sdcard/DCIM/a.gif"));

        VideoModel clip = new VideoModel();
        clip.setFilePath("/sdcard/Movies/Holiday Clip.mp4");
        VideoModel beach = new VideoModel();
        beach.setFilePath("/sdcard/Movies/beach.mp4");
        // Matching ignores case: "clip" keeps Holiday Clip.mp4 and drops beach.mp4.
        assertEquals(Collections.singletonList(clip), MediaUtils.filter(Arrays.asList(clip, beach), "clip"));
    }

    @Test
    public void timeSizeAndDateFormats() {
        // Times are cut, not rounded, so 999 ms is 00:00 and 65400 ms is 01:05; hours show only
        // from one hour up, with 3605000 ms giving 1:00:05.
        assertEquals("00:00", MediaUtils.formatDuration(999));
        assertEquals("01:05", MediaUtils.formatTime(65_400));
        assertEquals("59:59", MediaUtils.formatDuration(3_599_999));
        assertEquals("1:00:05", MediaUtils.formatDuration(3_605_000));

        // Reads h:m:s with fractional seconds, 60 + 5.32 = 65.32, and returns the fallback, here
        // 7, for text such as N/A.
        assertEquals(65.32, MediaUtils.parseTimeSeconds("00:01:05.32", 0), 1e-9);
        assertEquals(3600, MediaUtils.parseTimeSeconds("01:00:00", 0), 1e-9);
        assertEquals(7, MediaUtils.parseTimeSeconds("N/A", 7), 1e-9);

        // Units step by 1024 with one decimal from KB up: 1536 / 1024 = 1.5 KB, and below 1024 the
        // byte count is shown whole.
        assertEquals("1023 B", MediaUtils.formatSize(1023));
        assertEquals("1.5 KB", MediaUtils.formatSize(1536));
        assertEquals("12.3 MB", MediaUtils.formatSize((long) (12.3 * 1024 * 1024)));
        assertEquals("2.0 GB", MediaUtils.formatSize(2L * 1024 * 1024 * 1024));

        // GregorianCalendar months start at 0, so 2 is March; the time is built in the default
        // zone, and the expected strings only match if formatDate uses that zone too.
        long millis = new GregorianCalendar(2024, 2, 5, 13, 7, 9).getTimeInMillis();
        assertEquals("05/03/2024 13:07:09", MediaUtils.formatDate(String.valueOf(millis), "dd/MM/yyyy HH:mm:ss"));
        assertEquals("2024/03/05", MediaUtils.formatDate(String.valueOf(millis), "yyyy/MM/dd"));
    }
}
