/*
 * Defers analytics start-up: init posts a ContextTask carrying the application to the main thread
 * instead of doing the work inside the caller.
 */
package analyze;

import android.app.Application;

import app.share.task.ContextTask;
import app.ui.util.MainThreadPoster;

/**
 * Starts the analytics SDK when the app starts.
 */
public final class MobileAnalyzeAgent {

    private MobileAnalyzeAgent() {
    }

    /**
     * Queues AnalyzeSdk.init on the main thread, so it runs after the app's onCreate.
     */
    public static void init(Application application) {
        MainThreadPoster.post(new ContextTask(application));
    }
}
