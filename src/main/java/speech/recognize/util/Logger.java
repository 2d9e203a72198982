/*
 * Writes debug logs under the tag SpeechSdk only after setEnabled(true); the flag is static, so
 * one switch covers the whole SDK.
 */
package speech.recognize.util;

import android.util.Log;

/**
 * SDK 日志，默认关闭，由 SpeechSdk.setDebugEnabled 开启
 */
public class Logger {

    private static final String TAG = "SpeechSdk";

    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void d(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
