/*
 * Turns a channel token into registration requests and parses incoming message JSON. Both
 * registration paths read the bound user ID from PushManager and stop when it is empty. They then
 * set that ID as the client's alias and build a URL from the environment base and the client's
 * device label. registerPush targets register/push. registerToPlatform does channel-specific work
 * first, then requestPlatformRegister targets register/thsPush with the app ID and a flag.
 */
package push.core;

import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import app.lib.common.AppHolder;
import app.ui.util.JsonUtils;
import app.ui.util.Logger;

import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage;
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMsgInfo;
import com.zenvivo.voicebox.pushlibrary.util.PushSupportEnum;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import push.util.RomDetector;
import app.lib.common.net.RetrofitDirector;

/**
 * @desc: 消息中心
 */
public final class PushMessageCenter {

    /**
     * Passed only in the Xiaomi branch of registerToPlatform.
     */
    public static String allUserAlias = "alluser";

    public final void registerPush(String token) {
        String userId = PushManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.i("xx_push", "PushMessageCenter--registerPush: userId is empty");
            return;
        }

        //处理alias
        PushManager.getInstance().getPushClient().setAlias(userId);

        PushEnvironment environment = PushManager.getInstance().getUrlConfig();

        PushClient pushClient = PushManager.getInstance().getPushClient();
        // A missing client or device label becomes an empty string, so the URL still carries an
        // empty device parameter.
        String device = pushClient != null ? pushClient.getDevice() : null;
        if (device == null) {
            device = "";
        }

        String pushUrl = PushUrlBuilder.buildPushUrl(token, userId,
                device, environment.baseUrl() + "register/push?");
        Logger.i("xx_push", "PushMessageCenter--registerPush: " + RomDetector.INSTANCE.getPushType() + " url = " + pushUrl);
        postRequest(pushUrl);
    }

    //解析消息
    public final PushMessage parseMessage(String msg) {
        // Null or empty input yields a default PushMessage without attempting to parse.
        if (TextUtils.isEmpty(msg)) {
            return new PushMessage();
        }
        Logger.i("xx_push", "push parseMsg: " + msg);
        PushMsgInfo pushMsgInfo = JsonUtils.fromJson(msg, PushMsgInfo.class);

        String id = pushMsgInfo.id;
        String title = pushMsgInfo.title;
        String content = pushMsgInfo.description;
        // route and param fall back to null when the package info or its getM() result is absent;
        // id, title and description are copied directly.
        String route = (pushMsgInfo == null || pushMsgInfo.pushDataPackageInfo == null || pushMsgInfo.pushDataPackageInfo.getM() == null) ? null :
                pushMsgInfo.pushDataPackageInfo.getM().route;
        String param = (pushMsgInfo == null || pushMsgInfo.pushDataPackageInfo == null || pushMsgInfo.pushDataPackageInfo.getM() == null) ? null :
                pushMsgInfo.pushDataPackageInfo.getM().param;
        return new PushMessage(id, title, content, route, param);
    }

    public final void registerToPlatform(String token) {
        String userId = PushManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.i("xx_push", "PushMessageCenter--registerToThsWeb: userId is empty");
            return;
        }
        Logger.i("xx_push", "PushMessageCenter--registerToThsWeb: " + RomDetector.INSTANCE.getPushType());
        switch (RomDetector.INSTANCE.getPushType()) {
            case Jiguang:
                break;
            case Huawei:
                break;
            // Only the Xiaomi branch acts, calling g_2.m with the application and allUserAlias;
            // Jiguang, Huawei and any other type go straight on to the alias and server steps.
            case Xiaomi:
                //小米reg
                c.g.c.a.g_2.m(AppHolder.getApplication(), allUserAlias, null);
                break;
        }
        //处理alias
        PushManager.getInstance().getPushClient().setAlias(userId);
        requestPlatformRegister(token);
    }

    public final void requestPlatformRegister(String token) {
        // Default flag is 7; only a Huawei device whose notifications are disabled sends 0
        // instead.
        String flag = "7";
        if (RomDetector.INSTANCE.getPushType() == PushSupportEnum.Huawei) {
            if (!isNotificationEnabled()) {
                flag = "0";
            }
        }
        PushEnvironment environment = PushManager.getInstance().getUrlConfig();
        PushClient pushClient = PushManager.getInstance().getPushClient();
        String device = pushClient != null ? pushClient.getDevice() : null;
        if (device == null) {
            device = "";
        }
        String url = PushUrlBuilder.buildPlatformPushUrl(token,
                PushManager.getInstance().getUserId(), device,
                flag, environment.baseUrl() + "register/thsPush?", environment.platformAppId());
        Logger.i("xx_push", "PushMessageCenter--requestThsWeb: url = " + url);
        postRequest(url);
    }

    public final void postRequest(String pushUrl) {
        //发送推送注册请求
        OkHttpClient client = RetrofitDirector.getClient().newBuilder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(pushUrl);
        // The builder's default method is GET and no body is attached; enqueue returns at once and
        // the result reaches PushMessageCallback on OkHttp's threads.
        client.newCall(requestBuilder.build()).enqueue(new PushMessageCallback());
    }

    public final boolean isNotificationEnabled() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(AppHolder.getApplication());
        // Reads the app-level notification switch through the support-library compat wrapper.
        return manager.areNotificationsEnabled();
    }

    public static final PushMessageCenter INSTANCE = new PushMessageCenter();



}
