/*
 * Static holder for the Application: getApplication returns null until init runs, and a later init
 * replaces the stored value.
 */
package app.lib.common;

import android.app.Application;

/**
 * Holds the application, set first thing in AssistantApplication.init().
 */
public final class AppHolder {
    public static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
