/*
 * Process-wide switch read on each VoiceCollector start and submit; it starts as false, so
 * collection stays off until setEnabled(true).
 */
package app.voice.config;

/**
 * 语音采集 SDK 设置
 */
public class VoiceSdkSettings {
    private static volatile boolean enabled;

    /**
     * 开启或关闭语音采集；关闭时 VoiceCollector 不录音也不提交
     *
     * @param enabled 是否开启
     */
    public static void setEnabled(boolean enabled) {
        VoiceSdkSettings.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
