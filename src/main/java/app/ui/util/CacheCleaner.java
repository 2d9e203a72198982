/*
 * Deletes each entry of the application's cache directory through FileUtils.deleteFile and leaves
 * the directory itself in place.
 */
package app.ui.util;

import app.lib.common.AppHolder;

/**
 * Clears the app's cache directory.
 */
public final class CacheCleaner {
    public static void clean() {
        java.io.File[] files = AppHolder.getApplication().getCacheDir().listFiles();
        // listFiles gives null when the directory cannot be listed, and then nothing is deleted.
        if (files != null) {
            for (java.io.File file : files) {
                FileUtils.deleteFile(file.getAbsolutePath());
            }
        }
    }
}
