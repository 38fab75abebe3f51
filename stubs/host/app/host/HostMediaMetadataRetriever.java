/*
 * Host part: stands in for the phone's MediaMetadataRetriever, which Robolectric answers only from
 * metadata a test registers. This shadow answers from the real file (a path, a Uri, or the file a
 * descriptor is open on): ffprobe for the metadata, ffmpeg for a frame (a PNG decoded with
 * BitmapFactory). Installed for every Robolectric run by
 * src/test/resources/robolectric.properties.
 */
package app.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Answers from the real file: setDataSource resolves a path, Uri or descriptor to a file and
 * probes it with MediaProbe; extractMetadata reads that probe; getFrameAtTime has ffmpeg write one
 * frame as PNG.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String path;
    private MediaProbe probe;

    @Override
    public void setDataSource(DataSource dataSource) {
        path = MediaProbe.pathOf(ReflectionHelpers.getField(dataSource, "dataSource"));
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("No such file: " + path);
        }
        probe = MediaProbe.of(path);
        if (probe == null) {
            throw new RuntimeException("setDataSource failed: status = 0x80000000");
        }
        super.setDataSource(dataSource);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        String file;
        try {
            // The file the descriptor is open on, as Linux names it.
            file = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("No such file: " + fd, e);
        }
        setDataSource(DataSource.toDataSource(file));
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        if (probe == null) {
            return null;
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(probe.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return probe.hasVideo ? String.valueOf(probe.width) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return probe.hasVideo ? String.valueOf(probe.height) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return probe.hasVideo ? String.valueOf(probe.rotation) : null;
            // Keys other than these four give null, unlike Android.
            default:
                return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (probe == null || !probe.hasVideo) {
            return null;
        }
        try {
            File png = File.createTempFile("frame", ".png");
            try {
                Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss",
                        String.format(Locale.ROOT, "%.6f", Math.max(timeUs, 0) / 1e6), "-i", path, "-frames:v", "1", png.getPath())
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (process.waitFor() != 0 || png.length() == 0) {
                    return null;
                }
                return BitmapFactory.decodeFile(png.getPath());
            } finally {
                png.delete();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
