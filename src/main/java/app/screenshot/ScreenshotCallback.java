/*
 * Receives screenshot paths through ModuleInitializer's listener interface and, for each non-empty
 * path, posts a ScreenshotLogTask to the main thread to run one second later.
 */
package app.screenshot;

import android.text.TextUtils;

import app.ui.util.MainThreadPoster;

public class ScreenshotCallback implements ModuleInitializer.ScreenshotListener {
    private final ModuleInitializer initializer;

    public ScreenshotCallback(ModuleInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onScreenshot(String screenshotPath) {
        // Null or empty paths are dropped without scheduling anything.
        if (!TextUtils.isEmpty(screenshotPath)) {
            // Give the system a moment to finish writing the screenshot file
            MainThreadPoster.postDelayed(new ScreenshotLogTask(this, screenshotPath), 1000L);
        }
    }

}
