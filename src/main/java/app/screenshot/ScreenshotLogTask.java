package app.screenshot;

import android.annotation.SuppressLint;
import android.util.Log;

@SuppressLint("LongLogTag")
public class ScreenshotLogTask implements Runnable {
    private final ScreenshotCallback callback;
    private final String message;

    public ScreenshotLogTask(ScreenshotCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    /**
     * Runs after ScreenshotCallback's one-second delay; logs the path, then passes it to
     * ModuleInitializer.handleScreenshot.
     */
    @Override
    public void run() {
        Log.d("ScreenshotObserverManager===", message);
        ModuleInitializer.handleScreenshot(message);
    }
}
