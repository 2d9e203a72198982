/*
 * Holds static identifiers and builds the byte packets sent to the communication service.
 * initialize must run first: it stores appId and appKey, then derives macId, and generating macId
 * reads both. The builders combine fixed values with the live RecognizeConfig singleton. Flags
 * such as semantic, reprocess and post-processing therefore reflect the config at the moment a
 * packet is built. The header and the body are produced separately, and the caller pairs them.
 */
package speech.recognize.params;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import speech.recognize.RecognizeConfig;
import speech.recognize.SpeechSdk;
import speech.recognize.util.Logger;
import speech.recognize.util.PacketEncoder;
import speech.recognize.util.Preferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 所需参数
 */
public class SdkParams {

    public static String appId;
    public static String appKey;
    public static String macId;

    /**
     * appId and appKey must be assigned before getOrCreateUserId, because a newly generated device
     * ID appends their first eight characters.
     */
    public static void initialize(Context context, String appId, String appKey) {
        SdkParams.appId = appId;
        SdkParams.appKey = appKey;
        macId = getOrCreateUserId(context);
    }

    public static byte[] emptyBytes() {
        return new byte[0];
    }

    public static int getTerminalType() {
        return 0;
    }

    public static int getSdkType() {
        return 1;
    }

    public static int getDenoiseType() {
        return 0;
    }

    public static int getEmotionType() {
        return 0;
    }

    public static int getServiceId() {
        return 1;
    }

    /**
     * sdk 版本号
     */
    public static String getSdkVersion() {
        return SpeechSdk.getSdkVersion();
    }

    /**
     * A one-byte array holding 0. It leads the auth packet built by buildAuthBytes.
     */
    public static byte[] flagBytes() {
        byte[] bytes = new byte[1];
        bytes[0] = 0;
        return bytes;
    }

    /**
     * Returns null rather than an empty array when appId is unset. Otherwise the ID is encoded
     * with the platform default charset.
     */
    public static byte[] getAppIdBytes() {
        return TextUtils.isEmpty(appId) ? null : appId.getBytes();
    }

    public static byte[] getUserIdBytes() {
        String userId = RecognizeConfig.getInstance().getUserId();
        return TextUtils.isEmpty(userId) ? null : userId.getBytes();
    }

    /**
     * 鉴权包，依次由标志、appId、userId 及 userId 长度拼接而成
     */
    public static byte[] buildAuthBytes() {
        return PacketEncoder.concat(
                flagBytes(),
                getAppIdBytes(),
                getUserIdBytes(),
                getUserIdLengthBytes()
        );
    }

    /**
     * The count is bytes of the default-charset encoding, not characters, so a multi-byte userId
     * gives more than its length(). An empty or null userId gives 0.
     */
    public static byte[] getUserIdLengthBytes() {
        String userId = RecognizeConfig.getInstance().getUserId();
        return PacketEncoder.toBytes(TextUtils.isEmpty(userId) ? 0 : userId.getBytes().length);
    }

    /**
     * A random UUID with its hyphens removed, giving 32 hex characters. It also serves as the
     * fallback device ID.
     */
    public static String generateRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 生成 android 终端唯一的 id
     */
    public static String generateDeviceId(Context context) {
        String deviceId;
        try {
            String androidId = getAndroidId(context);
            // An empty ANDROID_ID, or one equal to the compared constant, falls back to a random
            // ID.
            if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                deviceId = generateRequestId();
            } else {
                // Appends the first 8 characters of appId, then of appKey. A value shorter than 8
                // throws StringIndexOutOfBoundsException, which is caught below, so the device ID
                // becomes random instead.
                androidId += appId.substring(0, 8);
                androidId += appKey.substring(0, 8);
                deviceId = androidId;
            }
        } catch (Exception e) {
            deviceId = generateRequestId();
        }
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacId() {
        return macId;
    }

    public static String getUserNumber() {
        return RecognizeConfig.getInstance().getUserId();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Example: buildHeader(31) yields {31, 0x30, 0x00, 0x05, 0, 0, 0, 0}.
     */
    public static byte[] buildHeader(int dataType) {
        return packBytes(dataType,
                0x30,
                0x00,
                0x05
        );
    }

    /**
     * The cast keeps only the low byte of each int, so 300 becomes 44. Bytes 4 to 7 stay zero.
     */
    public static byte[] packBytes(int dataType, int requestType, int reserveType, int compressType) {
        byte[] buffer = new byte[8];
        buffer[0] = (byte) dataType;
        buffer[1] = (byte) requestType;
        buffer[2] = (byte) reserveType;
        buffer[3] = (byte) compressType;
        return buffer;
    }

    /**
     * A JSONException stops filling at the failing key, and the partial object is still
     * serialized. A null value, such as macId before initialize, leaves its key out, because
     * JSONObject.put removes a key given null.
     */
    public static byte[] buildParams(int engineType) {
        JSONObject object = new JSONObject();
        try {
            object.put("appId", SdkParams.getAppId());
            object.put("appKey", SdkParams.getAppKey());
            object.put("semantic", getSemanticFlag());
            object.put("reprocess", getReprocessFlag());
            object.put("terminalType", getTerminalType());
            object.put("engineType", checkEngineType(engineType));
            object.put("sdkType", getSdkType());
            object.put("sdkVersion", getSdkVersion());
            object.put("macId", getMacId());
            // The post-processing flag goes under the key sex, next to the fixed sexType 2.
            object.put("sex", getPostProcessFlag());
            object.put("sexType", getSexType());
            object.put("denoise", getDenoiseType());
            object.put("emotion", getEmotionType());
            object.put("serviceId", getServiceId());
            object.put("userNumber", getUserNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString().getBytes();
    }

    public static int getSexType() {
        return 2;
    }

    public static int getPostProcessFlag() {
        int result = 0;
        if (RecognizeConfig.getInstance().isPostProcessEnabled()) {
            Logger.d("后处理开启");
            result = 1;
        }
        return result;
    }

    public static int checkEngineType(int engineType) {
        return engineType;
    }

    public static int getSemanticFlag() {
        int result = 0;
        if (RecognizeConfig.getInstance().isSemanticEnabled()) {
            result = 1;
        }
        return result;
    }

    public static int getReprocessFlag() {
        int result = 0;
        if (RecognizeConfig.getInstance().isReprocessEnabled()) {
            result = 1;
        }
        return result;
    }

    /**
     * 读取已保存的设备 ID，没有时生成并保存。
     *
     * @return 设备 ID，context 为空时为空串
     */
    public static String getOrCreateUserId(Context context) {
        String userId = "";
        if (context != null) {
            userId = Preferences.getString(context, "sp_hx_recognize_library", "user_id");
            // The ID is generated once and saved under user_id, so later launches reuse it instead
            // of making a new random ID.
            if (TextUtils.isEmpty(userId)) {
                userId = generateDeviceId(context);
                Preferences.putString(context, "sp_hx_recognize_library", "user_id", userId);
            }

        }
        return userId;
    }

    /**
     * Passes the single payload through PacketEncoder.concat. SessionController uses it for audio
     * bodies.
     */
    public static byte[] wrapBytes(byte[] payload) {
        return PacketEncoder.concat(payload);
    }
}
