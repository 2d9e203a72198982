/*
 * Keeps a global, mutable switch for analytics debug logs, on unless changed, and a helper that
 * writes to the platform debug log only while it is on.
 */
package ums.service;

import android.util.Log;

public class AnalyzeConfig {

    /**
     * Switches the analytics logs; printLog writes nothing while it is false.
     */
    public static boolean DEBUG = true;

    /**
     * Logs at debug level. A null message is logged as "null" instead of failing.
     */
    public static void printLog(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
