package app.config;

import android.os.Environment;

public class AppConstants {
    /**
     * The default save folder, the same one FolderSelectFragment's default button picks.
     */
    public static final String APP_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor";
}
