package speech.recognize;

import speech.recognize.result.RecognizeResult;

/**
 * 识别事件回调
 */
public interface RecognizeListener {
    /**
     * 识别状态变化
     *
     * @param state 状态值
     */
    void onStateChanged(int state);


    /**
     * 识别过程中错误回调
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onError(int code, String message);

    /**
     * 消息回调
     */
    void onMessage(String message);

    /**
     * 识别结束，返回最终识别结果
     */
    void onResult(RecognizeResult result);

    /**
     * 语音采样开始
     */
    void onSpeechStart();
}
