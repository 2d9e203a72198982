/*
 * Gives push code the release server's base URL and platform app id through PushEnvironment,
 * reading both from UrlManager on each call. TestUrlConfig also uses readBaseUrl, passing its own
 * key and fallback.
 */
package push.config;

import android.text.TextUtils;

import app.url.UrlManager;

import push.core.PushEnvironment;

/**
 * Release push server. The values come from the url assets (UrlManager) each time they are asked
 * for, so they follow the loaded variant.
 */
public class ReleaseUrlConfig implements PushEnvironment {
    public static final String KEY_BASE_URL = "PUSH_BASE_URL";
    public static final String KEY_PLATFORM_APP_ID = "PUSH_PLATFORM_APP_ID";
    /**
     * Used when the base URL key is absent or empty.
     */
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    @Override
    public String baseUrl() {
        return readBaseUrl(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    @Override
    public String platformAppId() {
        String appId = UrlManager.Companion.getInstance().getUrl(KEY_PLATFORM_APP_ID);
        // A missing app id becomes an empty string; unlike the base URL, it has no fallback.
        return appId == null ? "" : appId;
    }

    /**
     * A missing key gives the fallback; the result always ends with '/' because request paths are
     * appended to it directly.
     */
    public static String readBaseUrl(String key, String fallback) {
        String url = UrlManager.Companion.getInstance().getUrl(key);
        if (TextUtils.isEmpty(url)) {
            url = fallback;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
