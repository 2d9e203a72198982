/*
 * Holds fixed paths under external storage and a date format, all computed when the class loads.
 * The log method writes nothing.
 */
package ums.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.text.SimpleDateFormat;

public class LogUtil {

    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + "/umsLog";
    public static final String LOG_FILE = Environment.getExternalStorageDirectory().getPath() + "/umsLog/log.txt";
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // no-op
    public static void log(String title, String content) {

    }
}
