/*
 * Supplies the server base URL and platform app ID for one environment.
 */
package push.core;

public interface PushEnvironment {
    //获取服务器的地址
    String baseUrl();

    //获取推送平台的AppID信息
    String platformAppId();
}
