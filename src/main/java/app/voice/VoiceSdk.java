/*
 * Holds process-wide SDK state that VoiceCollector checks on every start and submit: the
 * application context, whose presence alone means initialized, plus the app ID and key.
 */
package app.voice;

import android.content.Context;

/**
 * 语音采集 SDK
 */
public class VoiceSdk {
    private static volatile Context appContext;
    private static volatile String appId;
    private static volatile String appKey;

    /**
     * SDK 初始化
     *
     * @param context 上下文
     * @param appId   应用 ID
     * @param appKey  应用 Key
     */
    public static synchronized void initialize(Context context, String appId, String appKey) {
        // A null context is rejected, but a null ID or key is stored as given; a second call
        // replaces all three values.
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        VoiceSdk.appId = appId;
        VoiceSdk.appKey = appKey;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }
}
