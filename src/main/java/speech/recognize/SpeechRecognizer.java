/*
 * Wraps a single RecognizeEngine. createSpeechRecognizer keeps one shared instance, and each
 * public method forwards its call straight to that engine. The engine is built with the first
 * context supplied.
 */
package speech.recognize;

import android.content.Context;

import speech.recognize.engine.RecognizeEngine;
import speech.recognize.engine.RecognizeRequest;

/**
 * 语音识别类
 */
public class SpeechRecognizer {

    // 识别引擎
    public RecognizeEngine engine;

    public RecognizeRequest request;

    public static SpeechRecognizer instance;

    public SpeechRecognizer(Context context) {
        engine = new RecognizeEngine(context);
        request =
                new RecognizeRequest();
    }

    /**
     * 创建语音识别器。
     *
     * @param context 应用上下文
     * @return 语音识别器
     */
    public static synchronized SpeechRecognizer createSpeechRecognizer(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        // Once an instance exists, the context argument of later calls is ignored. This also holds
        // after release, because release does not clear the instance.
        if (instance == null) {
            instance = new SpeechRecognizer(context);
        }
        return instance;
    }

    /**
     * 识别结束，等待返回结果
     */
    public void stop() {
        engine.stop();
    }

    /**
     * 取消识别
     */
    public void cancel() {
        engine.cancel();
    }

    /**
     * 释放辨识引擎
     */
    public void release() {
        engine.release();
    }

    /**
     * 当前录音音量跳动
     *
     * @return 返回录音音量
     */
    public double getVolume() {
        // Returns 0 when engine is null. The other methods call the engine without this check.
        return engine != null ? engine.getVolume() : 0;
    }

    /**
     * 识别进行中时宿主每 100 ms 调用一次，引擎借此请求当前识别结果
     */
    public void notifyHaveRunning() {
        engine.notifyHaveRunning();
    }

    /**
     * 设置识别回调函数
     *
     * @param listener 回调函数
     */
    public void setListener(RecognizeListener listener) {
        engine.setListener(listener);
    }
}
