/*
 * Stores records of saved media in one SQLite table and reads them back as video, music or GIF
 * models, telling them apart by the section column (0, 1, 2). The database file sits in a folder
 * under the app's external Downloads directory or under the external storage root, and getInstance
 * shares a single helper. insertRecord stamps each row in seconds, and the three list getters
 * scale that stamp to milliseconds. The getters also delete rows whose file no longer exists and
 * close the database according to the keepOpen flag and a call counter they share.
 */
package app.media.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaDbHelper extends SQLiteOpenHelper {

    /**
     * A folder relative to the chosen storage root. The database file DB_FILE_NAME goes inside it,
     * as the constructor builds getDbFolder plus the separator plus that name.
     */
    private static final String DB_PATH = "BsVideoEditor" + File.separator + ".db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file and calls
     * onUpgrade when the file's version is lower.
     */
    private static final int SCHEMA_VERSION = 3;
    private static final int K_VERSION = 3;
    private static MediaDbHelper sIntance = null;
    private static final String DB_FILE_NAME = "DbConvert"; //Tên database

    private static final String TABLE_MUSIC = "Model";
    private static final String COL_TITLE = "Title";
    private static final String COL_PATH = "Path";
    private static final String COL_DURATION = "Duration";
    private static final String COL_SIZE = "Size";
    private static final String COL_DATE_TIME = "DateTime";
    private static final String COL_SECTION = "section";
    private static final String COL_BITRATE = "Bitrate";
    private static final String COL_RESOLUTION = "Resolution";

    private static final String COL_COLUMB_URI = "columb_uri";
    private static final String COL_ID = "_id";


    /**
     * The rows of all three sections share this one table. Size is stored as text, yet the getters
     * parse it with Long.parseLong, so it must hold only digits.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS  "
            + TABLE_MUSIC + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_TITLE + " TEXT, "
            + COL_COLUMB_URI + " TEXT, "
            + COL_PATH + " TEXT, "
            + COL_DURATION + " LONG, "
            + COL_SIZE + " TEXT, "
            + COL_DATE_TIME + " LONG, "
            + COL_SECTION + " INTEGER,"
            + COL_RESOLUTION + " TEXT,"
            + COL_BITRATE + " STRING)";

    private static int SECTION_VIDEO = 0;
    private static int SECTION_MUSIC = 1;
    private static int SECTION_GIF = 2;
    private static int SECTION_SLOT_3 = 3;
    private static int SECTION_SLOT_4 = 4;
    private static int SECTION_SLOT_5 = 5;
    private static int SECTION_SLOT_6 = 6;
    private static int SECTION_SLOT_7 = 7;
    private static int SECTION_SLOT_8 = 8;
    private static int SECTION_SLOT_9 = 9;

    /**
     * keepOpen and openCount are shared by the three getters. With keepOpen false, each getter
     * closes the database after reading. With keepOpen true, only every third getter call closes
     * it.
     */
    private boolean keepOpen = false;
    private int openCount = 0;

    public MediaDbHelper(Context context) {
        // Passing a full path as the database name puts the file in that folder rather than in the
        // app's private databases directory.
        super(context, getDbFolder(context) + File.separator + DB_FILE_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Builds the same folder path as getDbFolder and calls prepareDbFile if it is missing. The
     * first call always creates the helper. Later calls close it and build a new one only when
     * prepareDbFile returned true. The application context is used so the shared helper does not
     * hold on to an Activity.
     */
    public static synchronized MediaDbHelper getInstance(Context context) {
        String path;
        if (StorageUtils.isExternalEnabled()) {
            path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator +
                    DB_PATH;
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + DB_PATH;
        }

        File file = new File(path);
        boolean exist = file.exists();

        boolean dbCreated = false;
        if (!exist) {
            dbCreated = StorageUtils.prepareDbFile(path);
        }

        if (sIntance == null) {
            sIntance = new MediaDbHelper(context.getApplicationContext());
        } else {
            if (dbCreated) {
                sIntance.close();
                sIntance = new MediaDbHelper(context.getApplicationContext());
            }
        }

        return sIntance;
    }

    public static String getDbFolder(Context context) {
        String path = "";
        if (StorageUtils.isExternalEnabled()) {
            path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator +
                    DB_PATH;
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + DB_PATH;
        }

        return path;
    }

    /**
     * Opens the database for writing, inserts one row and closes the connection again. The section
     * argument decides which getter will later return the row.
     */
    public void insertRecord(String title,
            String path,
            Long duration,
            String size,
            int section,
            String resolution,
            String bitrate,
            String columbUri) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, title);
        values.put(COL_PATH, path);
        values.put(COL_DURATION, duration);
        values.put(COL_SIZE, size);
        // Seconds since the epoch, which is a 10-digit number. The getters detect this by its
        // length and multiply it by 1000.
        values.put(COL_DATE_TIME, System.currentTimeMillis() / 1000);
        values.put(COL_SECTION, section);
        values.put(COL_RESOLUTION, resolution);
        values.put(COL_BITRATE, bitrate);
        values.put(COL_COLUMB_URI, columbUri);
        // Inserting Row
        long result = db.insert(TABLE_MUSIC, null, values);
        Log.d("aaa", "add time=" + System.currentTimeMillis() / 1000);
        Logger.log("ooooo result added= " + result);
        try {
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the getters to drop rows whose media file has disappeared. The id is the table's _id
     * value.
     */
    public void deleteById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MUSIC, "_id = " + id, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Adds the URI column with the default EMPTY, a value the getters treat as "no URI". If the
     * column already exists, SQLite rejects the ALTER and the exception is printed, leaving the
     * table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
            int oldVersion,
            int newVersion) {
        try {
            db.execSQL(String.format(
                    "ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT %s"
                    , TABLE_MUSIC
                    , COL_COLUMB_URI
                    , "EMPTY"
            ));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the music rows, newest first, for files that still exist on disk.
     */
    public List<MusicModel> getMusicList() {
        List<MusicModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_MUSIC + " WHERE " + COL_SECTION + " = "
                + SECTION_MUSIC + " ORDER BY " + COL_DATE_TIME + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                long time = cursor.getLong(cursor.getColumnIndex(COL_DATE_TIME));
                // A stamp shorter than 13 digits is taken as seconds. For example, 1700000000 (10
                // digits) becomes 1700000000000, while a stamp that already has 13 digits is kept
                // as it is.
                if (String.valueOf(time).length() < 13) {
                    time = time * 1000;
                }
                MusicModel item = new MusicModel();
                item.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(COL_ID))));
                item.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                item.setPath(cursor.getString(cursor.getColumnIndex(COL_PATH)));
                item.setDuration(cursor.getLong(cursor.getColumnIndex(COL_DURATION)));
                // A null or non-numeric size makes parseLong throw, and that exception is not
                // caught here.
                item.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndex(COL_SIZE))));
                item.setDateTime(String.valueOf(time));
                // getLong converts whatever value is stored, so a bitrate with no leading digits
                // reads back as 0.
                item.setBitrate(String.valueOf(cursor.getLong(cursor.getColumnIndex(COL_BITRATE))));

                String uriColumb = cursor.getString(cursor.getColumnIndex(COL_COLUMB_URI));
                // Null, the upgrade default EMPTY and the empty string all mean no URI, which
                // leaves item.uri untouched.
                if (uriColumb != null && !uriColumb.equals("EMPTY") && !uriColumb.equals("")) {
                    item.uri = Uri.parse(uriColumb);
                }

                // A row whose file is missing is deleted at once through deleteById instead of
                // being returned, so each read also prunes the table.
                File file = new File(item.getPath());
                if (file.exists()) {
                    list.add(item);
                } else {
                    deleteById(Integer.parseInt(item.getId()));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        try {
            // With keepOpen true, the counter goes 1, 2, 3 and the third call closes and resets
            // it. Because all three getters share it, calling getMusicList, then getGifList, then
            // getVideoList closes the database on the video call. With keepOpen false, the count
            // is forced to 3 so the database closes every time.
            if (keepOpen) {
                openCount++;
            } else {
                openCount = 3;
            }
            if (openCount >= 3) {
                openCount = 0;
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Works like getMusicList but for section 2. It reads no duration or bitrate.
     */
    public List<GifModel> getGifList() {
        List<GifModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_MUSIC + " WHERE " + COL_SECTION + " = "
                + SECTION_GIF + " ORDER BY " + COL_DATE_TIME + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Seconds are scaled to milliseconds by the same 13-digit length check as in
                // getMusicList.
                long time = cursor.getLong(cursor.getColumnIndex(COL_DATE_TIME));
                if (String.valueOf(time).length() < 13) {
                    time = time * 1000;
                }

                GifModel item = new GifModel();
                item.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(COL_ID))));
                item.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                item.setPath(cursor.getString(cursor.getColumnIndex(COL_PATH)));
                item.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndex(COL_SIZE))));
                item.setDateTime(String.valueOf(time));
                String uriColumb = cursor.getString(cursor.getColumnIndex(COL_COLUMB_URI));
                if (uriColumb != null && !uriColumb.equals("EMPTY") && !uriColumb.equals("")) {
                    item.uri = Uri.parse(uriColumb);
                }
                File file = new File(item.getPath());
                if (file.exists()) {
                    list.add(item);
                } else {
                    deleteById(Integer.parseInt(item.getId()));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        try {
            if (keepOpen) {
                openCount++;
                Logger.debug("xxx count getGifts " + openCount);
            } else {
                openCount = 3;
            }

            if (openCount >= 3) {
                openCount = 0;
                Logger.debug("xxx close dbbbbbbbb" + " getGifts");
                db.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Works like getMusicList but for section 0. Duration is passed on as a string, the size
     * column becomes the item's length, and resolution is copied across.
     */
    public List<VideoModel> getVideoList() {
        List<VideoModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_MUSIC + " WHERE " + COL_SECTION + " = "
                + SECTION_VIDEO + " ORDER BY " + COL_DATE_TIME + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                long time = cursor.getLong(cursor.getColumnIndex(COL_DATE_TIME));
                if (String.valueOf(time).length() < 13) {
                    time = time * 1000;
                }
                VideoModel item = new VideoModel();
                item.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(COL_ID))));
                item.setDisplayName(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
                item.setFilePath(cursor.getString(cursor.getColumnIndex(COL_PATH)));
                item.setDuration(String.valueOf(cursor.getLong(cursor.getColumnIndex(COL_DURATION))));
                item.setLength(Long.parseLong(cursor.getString(cursor.getColumnIndex(COL_SIZE))));
                item.setDateTime(String.valueOf(time));
                item.setResolution(cursor.getString(cursor.getColumnIndex(COL_RESOLUTION)));

                String uriColumb = cursor.getString(cursor.getColumnIndex(COL_COLUMB_URI));
                if (uriColumb != null && !uriColumb.equals("EMPTY") && !uriColumb.equals("")) {
                    item.uri = Uri.parse(uriColumb);
                }

                File file = new File(item.getFilePath());
                if (file.exists()) {
                    list.add(item);
                } else {
                    deleteById(Integer.parseInt(item.getId()));
                }
                Logger.log("aaaaaaaaaaa  " + file.getAbsolutePath() + "  exist=" + file.exists());
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The counter here is updated outside the try block, but it follows the same
        // close-every-third-call rule as the other getters.
        if (keepOpen) {
            openCount++;
            Logger.debug("xxx count  getVideos   " + openCount);
        } else {
            openCount = 3;
        }

        try {
            if (openCount >= 3) {
                openCount = 0;
                db.close();
                Logger.debug("xxx close dbbbbbbbb" + " getVideos");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Does not reset openCount, so a count left over from earlier getter calls carries into the
     * new mode.
     */
    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    /**
     * Rewrites the path and title of the row whose _id equals idProject. The other columns stay
     * unchanged, and the connection is left open.
     */
    public void updatePathAndTitle(String path,
            String title,
            int idProject) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_PATH, path);
        values.put(COL_TITLE, title);

        db.update(TABLE_MUSIC, values, "_id = " + idProject, null);
    }

    /**
     * Rewrites only the title of the row whose _id equals idProject.
     */
    public void updateTitle(String title,
            int idProject) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, title);

        db.update(TABLE_MUSIC, values, "_id = "+idProject, null);
    }
}
