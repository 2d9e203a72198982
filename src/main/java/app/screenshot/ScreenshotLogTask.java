/*
 * Runs on the main thread after the callback's delay, logging the screenshot path at debug level
 * and then passing it to ModuleInitializer.handleScreenshot.
 */
package app.screenshot;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 * Lint flags log tags longer than 23 characters, and this tag is longer.
 */
@SuppressLint("LongLogTag")
public class ScreenshotLogTask implements Runnable {
    private final ScreenshotCallback callback;
    private final String screenshotPath;

    public ScreenshotLogTask(ScreenshotCallback callback, String screenshotPath) {
        this.callback = callback;
        this.screenshotPath = screenshotPath;
    }

    @Override
    public void run() {
        Log.d("ScreenshotObserverManager===", screenshotPath);
        ModuleInitializer.handleScreenshot(screenshotPath);
    }
}
