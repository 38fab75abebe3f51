/*
 * Converts dp and sp to pixels with the system display metrics, dropping any fraction. It also
 * reports, with caching, whether the system defines the property named by MIUI_VERSION_PROP.
 */
package com.dallavan.videoeditorv2.custom;

import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Utils for improving compatibility for some system representation.
 */

class SystemUtils {
    /**
     * Null until isMiui first runs; after that the stored answer is returned, so a failed check is
     * never retried.
     */
    private static Boolean miuiCache;
    /**
     * Filled only on the pre-O path, from build.prop.
     */
    private static Properties buildProps = new Properties();
    private static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";

    /**
     * converts a dp value to px
     *
     * @param dp value in dp
     * @return px value
     */
    static int dpToPx(int dp) {
        // Truncates rather than rounds: 3 dp at density 1.5 is 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());

    }

    /**
     * check whether phone is miui or not
     *
     * @return true if miui
     */
    static boolean isMiui() {
        if (miuiCache != null) {
            return miuiCache;
        }
        // Before Android O the property is looked up in the build.prop file under the system root
        // directory. Later versions call the hidden SystemProperties.get through reflection. A
        // read error leaves the properties empty, so the answer is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                buildProps.load(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            miuiCache = buildProps.containsKey(MIUI_VERSION_PROP);
        } else {
            try {
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method method = clz.getDeclaredMethod("get", String.class);
                String value = (String) method.invoke(null, MIUI_VERSION_PROP);
                // An empty or null value counts as absent, and any reflection failure also gives
                // false.
                miuiCache = !TextUtils.isEmpty(value);
            } catch (Exception e) {
                miuiCache = false;
            }
        }
        return miuiCache;
    }

    /**
     * sp to px
     *
     * @return px value
     */
    static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
