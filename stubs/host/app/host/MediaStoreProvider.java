/*
 * Host part: stands in for Android's media provider (authority "media"), which Robolectric does
 * not have. Its rows are the media files on the emulated storage
 * (Environment.getExternalStorageDirectory()), kept in an in-memory SQLite table: each query first
 * brings the table in line with the files (new files get a row, changed files get their size and
 * the duration read by ffprobe, rows of vanished files go). A row inserted by display name and
 * relative path gets its file at <storage>/<relative path>/<display name>, as Android places it;
 * renaming a row through update moves its file, deleting a row deletes its file.
 * TestMyApplication registers it for every Robolectric run.
 */
package app.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an in-memory SQLite table of the media files under external storage. Each query, update
 * and delete first runs scanStorage, which takes the paths already in the table plus media files
 * found on disk (skipping hidden names, .nomedia folders and Android/) and passes each to scan.
 * scan inserts a row for a new file, refreshes size, time, duration and resolution when the length
 * or modification time recorded in scanned has changed, and drops the row of a vanished file.
 * insert creates the file first, scans it, then writes the caller's values over the row; update
 * moves files on a new name or place; delete removes files with their rows.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] KINDS = {"file", "images", "audio", "video"};
    private static final String[] DEFAULT_DIRS = {Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_MOVIES};

    private SQLiteDatabase db;
    /** Length and time of each file when it was last read, by path. */
    private final Map<String, String> scanned = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, mime_type TEXT, media_type INTEGER, relative_path TEXT,"
                + " resolution TEXT, artist TEXT, album TEXT, is_ringtone INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** MediaStore.Files.FileColumns.MEDIA_TYPE of a collection Uri, or -1 for the files table. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // A Downloads collection Uri (external/downloads) is not among these kinds, so it gets -1
        // and names the whole table, unlike Android, where that collection is limited to
        // downloaded items.
        for (int i = 1; segments.size() > 1 && i < KINDS.length; i++) {
            if (KINDS[i].equals(segments.get(1))) {
                return i == 1 ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        : i == 2 ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                        : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            }
        }
        return -1;
    }

    private static String mimeOf(String name) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    private static int mediaTypeOf(String mime) {
        if (mime == null) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        }
        return mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /** The columns a file's content decides: size, time, and what ffprobe reads. */
    private static ContentValues fileValues(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        MediaProbe probe = MediaProbe.of(file.getPath());
        int mediaType = mediaTypeOf(mimeOf(file.getName()));
        if (probe != null && (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)) {
            values.put(MediaStore.MediaColumns.DURATION, probe.durationMs);
        }
        if (probe != null && probe.hasVideo) {
            values.put(MediaStore.MediaColumns.RESOLUTION, probe.width + "\u00d7" + probe.height);
        }
        return values;
    }

    /** The columns a path decides. */
    private static ContentValues pathValues(File file) {
        ContentValues values = new ContentValues();
        String rootPath = root().getAbsolutePath() + "/";
        String parent = file.getParentFile().getAbsolutePath() + "/";
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, parent.startsWith(rootPath) ? parent.substring(rootPath.length()) : null);
        return values;
    }

    /** A new row for a file: its path and content, then Android's defaults for the rest. */
    private static ContentValues newRow(File file) {
        ContentValues values = pathValues(file);
        values.putAll(fileValues(file));
        String mime = mimeOf(file.getName());
        MediaProbe probe = MediaProbe.of(file.getPath());
        String name = file.getName();
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaTypeOf(mime));
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.TITLE, probe != null && probe.title != null ? probe.title
                : name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.ARTIST, probe != null && probe.artist != null ? probe.artist : MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.MediaColumns.ALBUM, probe != null && probe.album != null ? probe.album : MediaStore.UNKNOWN_STRING);
        return values;
    }

    /** Adds or refreshes the row of one path (a media scan); returns its id, or -1 for no file. */
    synchronized long scan(String path) {
        File file = new File(path).getAbsoluteFile();
        String state = file.length() + "|" + file.lastModified();
        try (Cursor cursor = db.query("files", new String[]{"_id"}, "_data=?",
                new String[]{file.getPath()}, null, null, null)) {
            if (!file.isFile()) {
                db.delete("files", "_data=?", new String[]{file.getPath()});
                return -1;
            }
            if (!cursor.moveToFirst()) {
                scanned.put(file.getPath(), state);
                return db.insert("files", null, newRow(file));
            }
            long id = cursor.getLong(0);
            if (!state.equals(scanned.put(file.getPath(), state))) {
                db.update("files", fileValues(file), "_id=?", new String[]{String.valueOf(id)});
            }
            return id;
        }
    }

    /** Brings the table in line with the files on the storage, as the phone's scanner does. */
    private void scanStorage() {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = db.query("files", new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        collect(root(), paths);
        for (String path : paths) {
            scan(path);
        }
    }

    private void collect(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".") || file.equals(new File(root(), "Android"))) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, paths);
            } else if (mediaTypeOf(mimeOf(file.getName())) != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                    && !paths.contains(file.getPath())) {
                paths.add(file.getPath());
            }
        }
    }

    /** The rows a Uri and selection name: its collection, its id if it ends in one, the selection. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String where = "1";
        if (mediaType(uri) != -1) {
            where += " AND media_type=?";
            args.add(String.valueOf(mediaType(uri)));
        }
        if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            where += " AND _id=?";
            args.add(uri.getLastPathSegment());
        } else {
            // As on the phone, a collection leaves out the rows still pending.
            where += " AND is_pending=0";
        }
        if (selection != null && !selection.isEmpty()) {
            where += " AND (" + selection + ")";
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return where;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scanStorage();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        File file;
        if (values.getAsString(MediaStore.MediaColumns.DATA) != null) {
            file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        } else {
            String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (relativePath == null) {
                relativePath = DEFAULT_DIRS[Math.max(mediaType(uri), 0)];
            }
            // A display name without an extension keeps none here, unlike Android, which adds one
            // from the MIME type.
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            file = new File(new File(root(), relativePath), name);
            // Android gives a name that is taken on the storage a " (n)" suffix.
            String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            String extension = name.substring(base.length());
            for (int n = 1; file.exists(); n++) {
                file = new File(file.getParentFile(), base + " (" + n + ")" + extension);
            }
        }
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id = scan(file.getPath());
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (mime == null || mime.endsWith("*")) {
            values.remove(MediaStore.MediaColumns.MIME_TYPE);
        }
        values.putAll(pathValues(file));
        db.update("files", values, "_id=?", new String[]{String.valueOf(id)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        scanStorage();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        int count = 0;
        try (Cursor cursor = db.query("files", new String[]{"_id", "_data", "relative_path", "_display_name"}, where,
                args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues(values);
                File from = new File(cursor.getString(1));
                File to = from;
                if (values.getAsString(MediaStore.MediaColumns.DATA) != null) {
                    to = new File(values.getAsString(MediaStore.MediaColumns.DATA));
                } else if (values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME) || values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)) {
                    String relativePath = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                            ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : cursor.getString(2);
                    String name = values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                            ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : cursor.getString(3);
                    to = relativePath != null ? new File(new File(root(), relativePath), name) : new File(from.getParentFile(), name);
                }
                // A new name or place moves the file, unless the app has moved it already.
                if (!to.equals(from)) {
                    if (from.exists() && !to.exists()) {
                        to.getParentFile().mkdirs();
                        from.renameTo(to);
                    }
                    row.putAll(pathValues(to));
                }
                count += db.update("files", row, "_id=?", new String[]{cursor.getString(0)});
            }
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scanStorage();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query("files", new String[]{"_data"}, "_id=?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public synchronized String getType(Uri uri) {
        // A collection Uri has no id, so parseId fails and this gives null, unlike Android, which
        // answers a collection with its directory MIME type.
        try (Cursor cursor = db.query("files", new String[]{"mime_type"}, "_id=?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return null;
        }
    }
}
