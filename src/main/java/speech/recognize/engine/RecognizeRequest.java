/*
 * Holds one run's settings, which build copies from the shared RecognizeConfig when
 * RecognizeEngine starts listening. The engine reads only these fields afterwards, so a run keeps
 * its limits even if the configuration changes. Durations are whole seconds, which the engine
 * multiplies by 1000.
 */
package speech.recognize.engine;

import android.content.Context;

import java.io.File;

import speech.recognize.RecognizeConfig;

/**
 * 一次识别的参数，开始识别时按当前配置生成
 */
public class RecognizeRequest {

    public String filePath;     // 录音 wav 文件
    public int engineType;      // 引擎类型
    public int maxDuration;     // 最大录音时长(秒)
    public int bosTimeout;      // 开始后未说话的超时(秒)
    public int eosTimeout;      // 说话后静音的超时(秒)
    public int speechTimeout;   // 说话时长上限(秒)
    public int networkTimeout;  // 等待结果的超时(秒)
    public boolean deleteFile;  // 识别结束后是否删除录音文件

    /**
     * 读取配置。RecognizeConfig 是共享的，配置的修改对之后开始的识别生效
     */
    public void build(Context context) {
        RecognizeConfig config = RecognizeConfig.getInstance();
        // The name is fixed, so every run writes the same file in the configured directory and
        // replaces the last one.
        filePath = new File(config.getFilePath(context), "record.wav").getPath();
        engineType = config.getRecognizeType();
        maxDuration = config.getMaxDuration();
        // The three silence and speech limits come from named parameters of the configuration.
        bosTimeout = config.getParameter("vad_bos");
        eosTimeout = config.getParameter("vad_eos");
        speechTimeout = config.getParameter("key_speech_timeout");
        networkTimeout = config.networkTimeout;
        deleteFile = config.isDeleteFileEnabled();
    }
}
