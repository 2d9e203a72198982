package speech.recognize;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 语音识别配置项
 */
public class RecognizeConfig {

    public static RecognizeConfig mInstance;

    public boolean punctuationEnabled; //标点
    public int recognizeType; //类型
    public int maxDuration; //最大录音时间

    public Map<String, Integer> vadParams; //VAD 参数

    public String language;    // 识别语言
    public String resultMode;  // 结果类型
    public String filePath; //录音生成的文件存放位置

    public String userId; // 用户ID
    public boolean isDeleteFile;
    public boolean semanticEnabled;
    public boolean postProcessEnabled;
    public boolean reprocessEnabled; //是否需要二次识别

    public int denoiseMode;
    public int networkTimeout; //网络超时时间

    /**
     * Every field gets a default here, so a request can be built without any setter being called.
     */
    public RecognizeConfig() {
        recognizeType = 1;
        maxDuration = 13;
        vadParams = new HashMap<>();
        language = "zh_cn";
        resultMode = "short";
        punctuationEnabled = true;
        semanticEnabled = false;
        reprocessEnabled = false;
        postProcessEnabled = false;
        isDeleteFile = true;
        denoiseMode = 0;
        userId = "";
        networkTimeout = 18;

        //VAD 参数默认值
        vadParams.put("vad_bos", 3);
        // These are the VAD defaults. Any key without an entry reads back as 0 through
        // getParameter.
        vadParams.put("vad_eos", 3);
        vadParams.put("key_speech_timeout", 30);
    }

    /**
     * 获取配置实例。
     *
     * @return 配置实例
     */
    public static synchronized RecognizeConfig getInstance() {
        // Created lazily under the class lock. All callers share one instance, so any change
        // affects every request built after it.
        if (mInstance == null) {
            mInstance = new RecognizeConfig();
        }
        return mInstance;
    }

    /**
     * 获取录音文件保存路径，默认在应用的内部存储
     *
     * @return 录音文件路径
     */
    public String getFilePath(Context context) {
        if (filePath == null) {
            // The path is computed once from the first context and then cached. Later calls ignore
            // their context argument, but the first call needs a non-null one.
            filePath = new File(context.getFilesDir() + File.separator).getPath();
        }
        return filePath;
    }

    /**
     * 获取识别类型
     *
     * @return 识别类型。
     */
    public int getRecognizeType() {
        return recognizeType;
    }

    /**
     * 语言代码: en_us 为 1，其他为 0
     *
     * @return 语言代码
     */
    public int getLanguageCode() {
        // Every language other than "en_us", including null, maps to 0.
        return "en_us".equals(language) ? 1 : 0;
    }

    /**
     * 每次录音的最大时长
     */
    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * 录音文件是否需要删除
     *
     * @return true 为删除文件 false 不删除文件
     */
    public boolean isDeleteFileEnabled() {
        return isDeleteFile;
    }

    /**
     * 是否需要二次识别
     *
     * @return true 需要，false 不需要，默认不需要
     */
    public boolean isReprocessEnabled() {
        return reprocessEnabled;
    }

    public boolean isSemanticEnabled() {
        return semanticEnabled;
    }

    /**
     * 是否开启后处理
     *
     * @return true 开启，false 暂不开启
     */
    public boolean isPostProcessEnabled() {
        return postProcessEnabled;
    }

    /**
     * 是否开启标点
     *
     * @return true 开启，false 暂不开启
     */
    public boolean isPunctuationEnabled() {
        return punctuationEnabled;
    }

    /**
     * 获取参数值
     *
     * @param key 参数项
     * @return 参数值，未设置时为 0
     */
    public int getParameter(String key) {
        // A null or empty key and a missing entry all return 0, so a stored 0 looks the same as an
        // unset value.
        if (!TextUtils.isEmpty(key) && vadParams != null) {
            Integer value = vadParams.get(key);
            return value != null ? value : 0;
        }
        return 0;
    }

    /**
     * 获取 userId
     *
     * @return userId 用户 ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置参数值
     *
     * @param key   参数项
     * @param value 参数值
     */
    public void setParameter(String key, int value) {
        if (!TextUtils.isEmpty(key) && vadParams != null) {
            // key_speech_timeout accepts only 1 to 60. Other values are dropped silently and the
            // old value stays. Every other key is stored without a range check.
            if (key.equals("key_speech_timeout")) {
                if (value > 0 && value <= 60) {
                    vadParams.put(key, value);
                }
            } else {
                vadParams.put(key, value);
            }
        }

    }

    /**
     * 设置语音文件处理方式
     *
     * @param isDeleteFile 是否需要删除已识别的录音文件
     */
    public void setDeleteFile(boolean isDeleteFile) {
        this.isDeleteFile = isDeleteFile;
    }

    /**
     * 标点符号开关，默认开启
     *
     * @param enable 是否开启标点符号
     */
    public void setPunctuationEnabled(boolean enable) {
        punctuationEnabled = enable;
    }

    /**
     * 设置用户 ID
     *
     * @param userId 用户 Id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
