/*
 * Host part: stands in for the phone's media parser (what its MediaMetadataRetriever, MediaPlayer
 * and media scanner read from a file). Reads a file's streams with Debian's ffprobe.
 */
package app.host;

import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MediaProbe {
    private static final Map<String, MediaProbe> cache = new HashMap<>();

    public long durationMs;
    public int width;
    public int height;
    /** Clockwise, as Android reports it. */
    public int rotation;
    public boolean hasVideo;
    public String title;
    public String artist;
    public String album;

    /** The file's streams, or null when the file is missing or ffprobe cannot read it. */
    public static synchronized MediaProbe of(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        String key = path + "|" + file.length() + "|" + file.lastModified();
        if (!cache.containsKey(key)) {
            cache.put(key, probe(path));
        }
        return cache.get(key);
    }

    private static MediaProbe probe(String path) {
        Map<String, String> values = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=title,artist,album:stream=codec_type,width,height:stream_side_data=rotation",
                    "-of", "flat", path).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        values.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
                    }
                }
            }
            if (process.waitFor() != 0 || values.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        MediaProbe probe = new MediaProbe();
        probe.durationMs = Math.round(number(values.get("format.duration")) * 1000);
        probe.title = values.get("format.tags.title");
        probe.artist = values.get("format.tags.artist");
        probe.album = values.get("format.tags.album");
        for (int i = 0; values.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String stream = "streams.stream." + i + ".";
            if ("video".equals(values.get(stream + "codec_type")) && !probe.hasVideo) {
                probe.hasVideo = true;
                probe.width = (int) number(values.get(stream + "width"));
                probe.height = (int) number(values.get(stream + "height"));
                // ffprobe gives the display matrix's angle counterclockwise.
                probe.rotation = (360 - (int) number(values.get(stream + "side_data_list.side_data.0.rotation"))) % 360;
            }
        }
        return probe;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The file behind a source as the app passes it: a path, a file:// Uri, or a media store
     * content:// Uri (its _data column).
     */
    public static String pathOf(String source) {
        if (source == null || !source.contains("://")) {
            return source;
        }
        Uri uri = Uri.parse(source);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
