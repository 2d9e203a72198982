/*
 * Logs a message's text at error level; null messages are ignored.
 */
package push.util;

import android.util.Log;

public class PushLog {
    public static void logError(Object msg) {
        if (msg == null) {
            return;
        }
        Log.e("hx_push", msg.toString());
    }
}
