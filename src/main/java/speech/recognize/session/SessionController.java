/*
 * Turns each step of a recognition session into a header and body pair handed to the
 * CommunicationService singleton. The steps differ only in the header data type and the body: 30
 * is the token request, 31 audio, 32 end of speech and 33 current result. Every send uses session
 * ID 0.
 */
package speech.recognize.session;

import speech.recognize.params.SdkParams;
import speech.recognize.util.Logger;

import com.zenvivo.recognize.library.session.CommunicationService;

/**
 * 语音识别 session 数据的上传,从请求 token 到发送音频流,到上送结束包以及获取识别结果。
 */
public class SessionController {

    /**
     * 向 CommunicationService 请求令牌
     *
     * @param engineType 引擎类型
     */
    public static void requestToken(int engineType) {
        Logger.d("获取令牌");
        // The JSON body reads the RecognizeConfig flags at call time, so config changes must be
        // made before requesting a token.
        sendPacket(SdkParams.buildHeader(30), SdkParams.buildParams(engineType), 0);
    }

    /**
     * 请求返回语音识别当前结果
     */
    public static void requestResult() {
        Logger.d("请求返回语音识别当前结果");
        sendPacket(SdkParams.buildHeader(33), SdkParams.emptyBytes(), 0);
    }

    /**
     * 发送音频包
     *
     * @param audioData 音频数据
     */
    public static void sendAudio(byte[] audioData) {
        Logger.d("发送语音数据");
        sendPacket(SdkParams.buildHeader(31), SdkParams.wrapBytes(audioData), 0);
    }

    /**
     * 关闭 session 通道
     *
     * @param sessionId 通道 Id
     */
    public static void closeSession(int sessionId) {
        CommunicationService communicationService =
                CommunicationService.getInstance();
        if (null != communicationService) {
            Logger.d("关闭 session");
            communicationService.closeSession(sessionId);
        }
    }

    /**
     * 发送语音数据包结束包
     */
    public static void sendEndOfSpeech() {
        Logger.d("发送语音数据结束包");
        // The end packet carries the auth bytes, so appId and the current userId are read at this
        // moment.
        sendPacket(SdkParams.buildHeader(32), SdkParams.buildAuthBytes(), 0);
    }

    /**
     * 发送数据给 CommunicationService。
     *
     * @param packetHeader   包头
     * @param packetBody     数据包
     * @param sessionId      session Id
     */
    public static void sendPacket(byte[] packetHeader, byte[] packetBody, int sessionId) {
        // When getInstance returns null, the packet is dropped without a log or any signal to the
        // caller.
        CommunicationService communicationService = CommunicationService.getInstance();
        if (null != communicationService) {
            communicationService.sendPacket(packetHeader, packetBody, sessionId);
        }
    }
}
