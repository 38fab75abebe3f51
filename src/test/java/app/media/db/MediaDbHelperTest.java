/*
 * Writes one row of each kind through insertRecord, where the type argument 0, 1 or 2 sends the
 * row to the video, music or GIF list. It then reads the rows back, renames one, and removes rows
 * by deleting a file and by id. Real files are made with ffmpeg, because whether a file exists on
 * disk decides what the lists return.
 */
package app.media.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.AppRun;

@RunWith(RobolectricTestRunner.class)
public class MediaDbHelperTest {

    @Test
    public void rowsAsConvertServiceWritesThemAndTheListsReadThem() {
        MediaDbHelper db = MediaDbHelper.getInstance(RuntimeEnvironment.getApplication());
        File video = AppRun.video("clip.mp4", 1, true);
        File music = AppRun.music("tone.mp3", 1);
        File gif = new File(video.getParent(), "anim.gif");
        AppRun.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=5", "-t", "1", gif.getPath());
        // Cut to whole seconds so that a date stored with less than millisecond precision still
        // meets the lower bound: at 12345678 ms this gives 12345000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        String uri = "content://media/external/video/media/7";
        // Arguments in order are title, path, duration, size as text, type, resolution, bitrate
        // and content uri; an empty uri reads back as a null uri, as the music row shows.
        db.insertRecord("clip", video.getPath(), 1000L, String.valueOf(video.length()), 0, "320x240", "", uri);
        // The bitrate ConvertService falls back to when the log shows none.
        db.insertRecord("tone", music.getPath(), 1000L, String.valueOf(music.length()), 1, "", "128 kb/s", "");
        db.insertRecord("anim", gif.getPath(), 0L, String.valueOf(gif.length()), 2, "", "", "");

        List<VideoModel> videos = db.getVideoList();
        assertEquals(1, videos.size());
        VideoModel videoRow = videos.get(0);
        assertEquals("clip", videoRow.getTitle());
        assertEquals(video.getPath(), videoRow.getPath());
        // Duration comes back as text, while the length comes back as a number.
        assertEquals("1000", videoRow.getDuration());
        assertEquals(video.length(), videoRow.getLength());
        long date = Long.parseLong(videoRow.getDate());
        assertTrue(date >= before && date <= System.currentTimeMillis());
        assertEquals(Uri.parse(uri), videoRow.uri);

        List<MusicModel> songs = db.getMusicList();
        assertEquals(1, songs.size());
        assertEquals("tone", songs.get(0).getTitle());
        // From "128 kb/s" only the number is kept.
        assertEquals("128", songs.get(0).getBitrate());
        assertEquals(music.length(), songs.get(0).getSize());
        assertEquals(null, songs.get(0).uri);

        GifModel gifRow = db.getGifList().get(0);
        assertEquals(gif.getPath(), gifRow.getPath());

        // Rename as the studio lists do: the file, then the row.
        File renamed = new File(video.getParent(), "trip.mp4");
        assertTrue(video.renameTo(renamed));
        // The id is read as text and parsed to the int that updatePathAndTitle takes.
        db.updatePathAndTitle(renamed.getPath(), "trip", Integer.parseInt(videoRow.getId()));
        videoRow = db.getVideoList().get(0);
        assertEquals("trip", videoRow.getTitle());
        assertEquals(renamed.getPath(), videoRow.getPath());

        // A row whose file is gone is dropped for good; deleteById drops the row asked for.
        assertTrue(music.delete());
        // Once the file is deleted, reading the music list drops the row.
        assertEquals(0, db.getMusicList().size());
        AppRun.music("tone.mp3", 1);
        assertEquals(0, db.getMusicList().size());
        db.deleteById(Integer.parseInt(gifRow.getId()));
        assertEquals(0, db.getGifList().size());
        // The renamed video row survives both removals.
        assertEquals(1, db.getVideoList().size());
    }
}
