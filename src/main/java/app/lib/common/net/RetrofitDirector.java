/*
 * Lazily builds and caches the shared OkHttpClient from a builder supplied at start-up. Both
 * methods are synchronized, so the client is built once per builder.
 */
package app.lib.common.net;

import android.support.annotation.Nullable;

import app.ui.net.HostIpCache;
import okhttp3.OkHttpClient;

/**
 * Holds the app's one OkHttpClient. The application hands over a builder; the client is built
 * from it on first use, with name lookups recorded in HostIpCache.
 */
public class RetrofitDirector {
    private static OkHttpClient.Builder clientBuilder;
    private static OkHttpClient client;

    // 设置新的 builder 后，下次 getClient 重新构建
    public static synchronized void setClientBuilder(OkHttpClient.Builder builder) {
        clientBuilder = builder;
        client = null;
    }

    /**
     * Null until setClientBuilder has been called.
     */
    @Nullable
    public static synchronized OkHttpClient getClient() {
        if (client == null && clientBuilder != null) {
            OkHttpClient built = clientBuilder.build();
            // Rebuilding from the built client keeps its Dns for RecordingDns to delegate to, so
            // lookups resolve as configured and are also recorded.
            client = built.newBuilder().dns(new HostIpCache.RecordingDns(built.dns())).build();
        }
        return client;
    }
}
