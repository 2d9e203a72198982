/*
 * Builds the query strings for the two registration endpoints by plain concatenation onto a base
 * that the callers end with '?'.
 */
package push.core;

import android.os.Build;
import android.support.annotation.NonNull;

import push.util.DeviceUtil;

public class PushUrlBuilder {
    @NonNull
    public static String buildPlatformPushUrl(String deviceToken, String userId, String device, String flag, String urlBase, String appId) {
        return urlBase +
                "userid=" + userId +
                "&devicetoken=" + deviceToken +
                "&appid=" + appId+
                "&version=" + "1.1.0" + //version
                "&dev=" + 0 +
                "&uuid=" + DeviceUtil.getDeviceInfo() +// uuid
                "&idfa=" + "" +
                "&flag=" + flag +
                "&device=" + device +
                "&sysversion=" + Build.VERSION.RELEASE +
                "&time=" + System.currentTimeMillis();
    }

    public static String buildPushUrl(String token, String userId, String device,String baseUrl) {
        // For example, token t1, user 42 and device d give base +
        // userId=42&device=d&registerId=t1&time=<current millis>; values are appended unencoded
        // and a null becomes the text null.
        return baseUrl+
                "userId=" + userId +
                "&device=" + device +
                "&registerId=" + token +
                "&time=" + System.currentTimeMillis();
    }
}
