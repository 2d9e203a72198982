/*
 * Every log call reads the enabled flag of the current config, so init with another config, or a
 * change to enabled on it, turns logging on or off from the next call.
 */
package app.ui.util;

import android.util.Log;

/**
 * App log, written through android.util.Log while the config enables it.
 */
public final class Logger {
    private static Config config = defaultConfig();

    public static final class Config {
        public boolean enabled = true;
    }

    public static Config defaultConfig() {
        return new Config();
    }

    public static void init(Config logConfig) {
        config = logConfig;
    }

    public static void i(String tag, String message) {
        // A null message is logged as the text null.
        if (config.enabled) Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (config.enabled) Log.e(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }
}
