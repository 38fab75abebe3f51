/*
 * Creates and updates media store entries for the app's output files, so videos, images and audio
 * show up in other apps. Under scoped storage, a caller makes a pending entry with one of the
 * create methods and passes the returned Uri to copyToUri. It then passes the same Uri to the
 * matching update method, which clears the pending flag. Before scoped storage, the add methods
 * insert a finished entry that points at the file's path. All the methods are stateless and act on
 * the content resolver of the given Context.
 */
package com.dallavan.videoeditorv2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.dallavan.videoeditorv2.model.AbsModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Media store entries of the outputs. Under scoped storage an entry is made first, pending, in its
 * folder (RELATIVE_PATH); ConvertService copies the result into its Uri and then completes it.
 * Before scoped storage the file is written in place and its entry is added with its path (DATA).
 */
public class FileUtils {

    public static Uri createVideoUri(Context context, File file, String relativePath, String mimeType) {
        return createUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, relativePath, mimeType);
    }

    public static Uri createImageUri(Context context, File file, String relativePath, String mimeType) {
        return createUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, relativePath, mimeType);
    }

    public static Uri createAudioUri(Context context, File file, String relativePath, String mimeType) {
        return createUri(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, relativePath, mimeType);
    }

    /**
     * The three public create methods differ only in the collection, so the video, image or audio
     * table decides which kind of entry this is.
     */
    private static Uri createUri(Context context, Uri collection, File file, String relativePath, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // A pending entry is hidden from other apps while the bytes are still being written, so no
        // app sees a half-copied file.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return context.getContentResolver().insert(collection, values);
    }

    /**
     * False when the Uri cannot be written.
     */
    public static boolean copyToUri(Context context, Uri uri, File file) {
        // Try-with-resources closes both streams on every path, which flushes the output before
        // the entry is completed.
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file, and each pass writes only the bytes read, so
            // the final short chunk adds no stale buffer data.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void updateVideoEntry(Context context, String path, Uri uri, long size, String resolution) {
        // The completed values are built first, and the video-only RESOLUTION column is added on
        // top of them.
        ContentValues values = completedValues(path, size);
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, resolution);
        context.getContentResolver().update(uri, values, null, null);
    }

    public static void updateImageEntry(Context context, String path, Uri uri, long size) {
        context.getContentResolver().update(uri, completedValues(path, size), null, null);
    }

    public static void updateAudioEntry(Context context, String path, Uri uri, long size) {
        context.getContentResolver().update(uri, completedValues(path, size), null, null);
    }

    /**
     * Ends the pending state, so other apps see the entry.
     */
    private static ContentValues completedValues(String path, long size) {
        String name = new File(path).getName();
        ContentValues values = new ContentValues();
        // The title drops the text after the last dot, e.g. "clip.v2.mp4" gives "clip.v2".
        values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        return values;
    }

    public static void addVideoToMediaStore(Context context, String path, String title) {
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileValues(path, title));
    }

    public static void addImageToMediaStore(Context context, String path, String title) {
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileValues(path, title));
    }

    public static void addAudioToMediaStore(Context context, String path, String title, String artist, String album) {
        ContentValues values = fileValues(path, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ContentValues fileValues(String path, String title) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        // The DATA column holds the absolute path, which deleteFromMediaStore and updateMediaFile
        // later match against.
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // getExtension gives ".mp4", substring(1) gives "mp4", and MimeTypeMap maps that to
        // "video/mp4". The lower-casing lets ".MP4" match as well.
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MediaUtils.getExtension(path).substring(1).toLowerCase()));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // The media store keeps DATE_ADDED in seconds, hence the division of the millisecond
        // clock.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return values;
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Removes the entry of a file that was deleted from disk.
     */
    public static void deleteFromMediaStore(Context context, String path) {
        // The Files collection spans video, image and audio rows, so one match on DATA removes the
        // entry whatever its kind. The path is passed as a selection argument rather than pasted
        // into the SQL.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
    }

    /**
     * Lets the media scanner add, refresh or (for a deleted file) remove the entry of the path.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Renames the model's file to newPath (newName + extension) on disk and in the media store.
     */
    public static void updateMediaFile(String newName, String extension, AbsModel model, Context context, String newPath) {
        String oldPath = model.getPath();
        // The file is renamed on disk before the entry is updated. The update then finds the row
        // by the old path and rewrites it to the new one.
        new File(oldPath).renameTo(new File(newPath));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        // The extension is expected to carry its dot, e.g. newName "clip" and ".mp4" give
        // "clip.mp4".
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName + extension);
        values.put(MediaStore.MediaColumns.TITLE, newName);
        context.getContentResolver().update(MediaStore.Files.getContentUri("external"), values,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{oldPath});
    }
}
