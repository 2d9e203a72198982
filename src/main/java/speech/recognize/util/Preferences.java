/*
 * Reads and writes strings in a private SharedPreferences file whose name each caller passes in.
 */
package speech.recognize.util;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class Preferences {

    /**
     * @return 保存的值，没有时为空串
     */
    public static String getString(Context context, String name, String key) {
        // A stored empty string and a missing key both give an empty string.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String name, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so this call reports
        // no failure.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
