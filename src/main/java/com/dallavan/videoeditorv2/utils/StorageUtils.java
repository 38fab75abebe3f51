package com.dallavan.videoeditorv2.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import app.config.AppConstants;

/**
 * Where the app keeps its files. From Android 10 (scoped storage, unless the app keeps legacy storage) the outputs go through the media
 * store into DCIM/BsVideoEditor (videos, GIFs) and Music/BsVideoEditor (audio), and ffmpeg first
 * writes into the app's cache; before it they go straight into AppConstants.APP_FOLDER.
 */
public class StorageUtils {

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    // Under scoped storage the write permission grants nothing beyond reading.
    public static boolean canRequestReadOnly() { return isScopedStorage(); }

    // Under scoped storage the database lives in the app's own external files.
    public static boolean isExternalEnabled() { return isScopedStorage(); }

    /**
     * The folder for videos and GIFs when no save folder is chosen.
     */
    public static String getVideoOutputDirectory(Context context) {
        return getOutputFolder(Environment.DIRECTORY_DCIM);
    }

    /**
     * The folder for audio when no save folder is chosen.
     */
    public static String getAudioOutputDirectory(Context context) {
        return getOutputFolder(Environment.DIRECTORY_MUSIC);
    }

    /**
     * Under scoped storage the folder where ConvertService's media store entries put the file.
     */
    private static String getOutputFolder(String scopedParent) {
        if (isScopedStorage()) {
            return Environment.getExternalStoragePublicDirectory(scopedParent) + File.separator + "BsVideoEditor";
        }
        return AppConstants.APP_FOLDER;
    }

    /**
     * Where ffmpeg writes before the result is copied into the media store, and the working files.
     */
    public static String getTempOutputDirectory(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Creates the database folder; true when it did not exist before.
     */
    public static boolean prepareDbFile(String path) {
        return new File(path).mkdirs();
    }

    /**
     * The root of each mounted storage volume, the primary one first.
     */
    public static ArrayList<String> getStorageDirectories(Context context) {
        ArrayList<String> directories = new ArrayList<>();
        // Each entry is <volume root>/Android/data/<package>/files; an unmounted volume is null.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                directories.add(dir.getAbsolutePath().split("/Android/data/")[0]);
            }
        }
        return directories;
    }

    public static long getAvailableSpace(String path) {
        return new File(path).getUsableSpace();
    }

    public static long getTotalSpace(String path) {
        return new File(path).getTotalSpace();
    }
}
