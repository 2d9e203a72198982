package app.voice;

/**
 * 语音采集事件回调，均在主线程回调
 */
public interface VoiceCollectCallback {
    /**
     * 检测到开始说话
     */
    void onSpeechStart();

    /**
     * 录下的语音与文本已被服务端接收
     */
    void onCollectSucceed();

    /**
     * 采集过程中错误回调
     *
     * @param code 错误码
     * @param msg  错误描述
     */
    void onError(int code, String msg);

    /**
     * 检测到说话结束
     */
    void onEndOfSpeech();
}
