/*
 * Reads audio rows from the media store into MusicModels through one lazily created shared
 * instance.
 */
package app.video.editor.repository;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's audio files, read from the media store.
 */
public class AudioRepository {
    private static AudioRepository instance;

    /**
     * synchronized, so two threads calling first cannot create two instances.
     */
    public static synchronized AudioRepository getInstance() {
        if (instance == null) {
            instance = new AudioRepository();
        }
        return instance;
    }

    /**
     * The audio files whose path holds dir ("" for all), in the sort order of
     * MediaUtils.getOrderBy.
     */
    public List<MusicModel> loadAudios(Context context, String dir, int sortOrder) {
        List<MusicModel> audios = new ArrayList<>();
        // A null projection fetches every column. LIKE "%dir%" matches dir anywhere in the path.
        // An empty dir matches all, and "_" or "%" in dir act as wildcards.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{"%" + dir + "%"}, MediaUtils.getOrderBy(sortOrder));
        while (cursor.moveToNext()) {
            MusicModel audio = new MusicModel();
            audio.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            audio.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            audio.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            audio.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)));
            audio.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
            // DATE_ADDED is in seconds; times 1000 it becomes the milliseconds string AbsModel
            // expects, for example 1500 becomes "1500000".
            audio.setDateTime(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000));
            audios.add(audio);
        }
        cursor.close();
        return audios;
    }
}
