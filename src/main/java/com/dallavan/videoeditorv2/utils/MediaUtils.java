package com.dallavan.videoeditorv2.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.model.VideoModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.video.editor.repository.AudioRepository;

public class MediaUtils {

    // ffmpeg's log describes each stream on one line, e.g.
    // "Stream #0:0(und): Video: h264 (High) (avc1 / 0x31637661), yuv420p(progressive), 1280x720 [SAR 1:1 DAR 16:9], 42 kb/s, 25 fps"
    // "Stream #0:1(und): Audio: aac (LC) (mp4a / 0x6134706D), 44100 Hz, stereo, fltp, 128 kb/s"
    // The parsers read the first such line and give "" when the log has none.

    /**
     * The size of the first video stream with the separator before it, e.g. ", 1280x720".
     */
    public static String extractResolution(String log) {
        return find(log, "Video: [^\n]*?(, \\d+x\\d+)");
    }

    /**
     * The display aspect ratio of the first video stream, e.g. "16:9".
     */
    public static String getAspectRatio(String log) {
        return find(log, "Video: [^\n]*? DAR (\\d+:\\d+)");
    }

    /**
     * The codec name of the first video stream, e.g. "h264".
     */
    public static String getVideoCodec(String log) {
        return find(log, "Video: (\\w+)");
    }

    /**
     * The codec of the first video stream with its profile and tag, e.g.
     * "h264 (High) (avc1 / 0x31637661)".
     */
    public static String getVideoFormat(String log) {
        return find(log, "Video: ([^,\n]*)");
    }

    /**
     * The codec name of the first audio stream, e.g. "aac"; "" for a silent video.
     */
    public static String getAudioCodec(String log) {
        return find(log, "Audio: (\\w+)");
    }

    /**
     * The codec of the first audio stream with its profile and tag, e.g. "aac (LC) (mp4a / 0x6134706D)".
     */
    public static String getAudioFormat(String log) {
        return find(log, "Audio: ([^,\n]*)");
    }

    /**
     * The bitrate of the written audio, from the first audio stream after "Output #", with the
     * separator before it, e.g. ", 128 kb/s".
     */
    public static String extractBitrate(String log) {
        return find(log, "Output #[\\s\\S]*?Audio: [^\n]*?(, \\d+ kb/s)");
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * The seconds in a time text like "00:01:05.32" (ffmpeg's "time=" and "Duration:"), or
     * defaultValue when the text is not one.
     */
    public static double parseTimeSeconds(String time, long defaultValue) {
        Matcher matcher = Pattern.compile("-?(\\d+):(\\d+):(\\d+(\\.\\d+)?)").matcher(time.trim());
        if (!matcher.matches()) {
            return defaultValue;
        }
        return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(long millis) { return formatDuration(millis); }

    /**
     * Bytes as "512 B", "1.5 KB", "12.3 MB" or "1.2 GB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * Epoch milliseconds, as a decimal string, in the given SimpleDateFormat pattern.
     */
    public static String formatDate(String millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    /**
     * The items whose file name holds the query, ignoring case.
     */
    public static <T extends AbsModel> List<T> filter(List<T> items, String query) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (new File(item.getPath()).getName().toLowerCase().contains(query.toLowerCase())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Whether a file or folder name holds a character that file systems refuse.
     */
    public static boolean isInvalidFileName(String name) {
        return name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /**
     * The extension of the file with its dot, e.g. ".mp4", or "" when it has none.
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The file's format as shown beside its size: the extension in capitals, e.g. "MP4".
     */
    public static String getFormatName(String path) {
        return getExtension(path).replace(".", "").toUpperCase();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The media store's ORDER BY for a sort choice: 0 name A-Z, 1 name Z-A, 2 oldest first, 3
     * newest first.
     */
    public static String getOrderBy(int sortOrder) {
        String[] orders = {
                MediaStore.MediaColumns.DISPLAY_NAME + " ASC",
                MediaStore.MediaColumns.DISPLAY_NAME + " DESC",
                MediaStore.MediaColumns.DATE_ADDED + " ASC",
                MediaStore.MediaColumns.DATE_ADDED + " DESC"
        };
        return orders[sortOrder];
    }

    /**
     * The device's videos from the media store in the sort order, leaving out those whose path
     * holds excludedFolder (none when null) and, with existingOnly, those whose file is gone.
     */
    public static List<VideoModel> getVideos(Context context, int sortOrder, String excludedFolder, boolean existingOnly) {
        List<VideoModel> videos = new ArrayList<>();
        String selection = excludedFolder == null ? null : MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        String[] selectionArgs = excludedFolder == null ? null : new String[]{"%" + excludedFolder + "%"};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, getOrderBy(sortOrder));
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            if (existingOnly && !new File(path).exists()) {
                continue;
            }
            VideoModel video = new VideoModel();
            video.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            video.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            video.setFilePath(path);
            video.setThumbnailPath(path);
            video.setLength(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
            video.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
            video.setDuration(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))));
            video.setDateTime(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }

    /**
     * Every audio file of the device, by name.
     */
    public static List<MusicModel> getAllMusic(Context context) { return AudioRepository.getInstance().loadAudios(context, "", 0); }

    /**
     * The audio media store id of the file, or -1 when it has none.
     */
    public static long getMediaId(String path, Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }

    /**
     * The length of the media file in milliseconds, 0 when it tells none.
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration == null ? 0 : Long.parseLong(duration);
    }
}
