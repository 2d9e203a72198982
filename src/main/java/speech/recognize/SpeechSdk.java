package speech.recognize;

import android.content.Context;

import speech.recognize.util.Logger;

/**
 * 语音识别 SDK
 */
public class SpeechSdk {

    /**
     * SDK 初始化
     *
     * @param context 上下文
     * @param appId   应用 ID
     * @param appKey  应用 Key
     */
    public static void init(Context context, String appId, String appKey) {
        // Only a null context throws here. An empty appId or appKey is just logged, and
        // initialization then stops without any error.
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }

        SdkInitializer.initialize(context, appId, appKey);
    }


    /**
     * 开启 SDK 日志打印
     *
     * @param printLog 是否开启日志打印
     */
    public static void setDebugEnabled(boolean printLog) {
        Logger.setEnabled(printLog);
    }


    /**
     * 获取 SDK 版本号
     *
     * @return 版本号
     */
    public static String getSdkVersion() {
        // SdkParams sends this value as sdkVersion in the token request parameters.
        return "2.6.1";
    }
}
