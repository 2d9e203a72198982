/*
 * A handler bound once to the main looper lets any thread queue tasks for the main thread, which
 * runs them in posting order.
 */
package app.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted tasks on the main thread.
 */
public final class MainThreadPoster {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }
}
