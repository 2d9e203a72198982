/*
 * Implements PushEnvironment for the test server with the same lookups as ReleaseUrlConfig, but
 * with separate keys and its own fallback base URL.
 */
package push.config;

import app.url.UrlManager;

import push.core.PushEnvironment;

/**
 * Test push server, read from its own keys of the url assets (UrlManager).
 */
public class TestUrlConfig implements PushEnvironment {
    public static final String KEY_BASE_URL = "PUSH_TEST_BASE_URL";
    public static final String KEY_PLATFORM_APP_ID = "PUSH_TEST_PLATFORM_APP_ID";
    public static final String DEFAULT_BASE_URL = "http://localhost:8081/";

    @Override
    public String baseUrl() {
        return ReleaseUrlConfig.readBaseUrl(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    @Override
    public String platformAppId() {
        String appId = UrlManager.Companion.getInstance().getUrl(KEY_PLATFORM_APP_ID);
        // A missing app id gives an empty string, with no fallback.
        return appId == null ? "" : appId;
    }
}
