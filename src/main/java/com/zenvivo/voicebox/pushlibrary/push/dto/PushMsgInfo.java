/*
 * Gson fills these public fields from the server's push JSON, with nested classes for the data
 * package and its route and param pair. Any object or string that is absent from the JSON stays
 * null.
 */
package com.zenvivo.voicebox.pushlibrary.push.dto;

/**
 * The JSON text of a push message as the server sends it, read by Gson in
 * PushMessageCenter.parseMessage: {"id", "title", "description", "pushDataPackageInfo": {"m":
 * {"route", "param"}}}.
 */
public class PushMsgInfo {
    public String id;
    public String title;
    public String description;
    public PushDataPackageInfo pushDataPackageInfo;

    /**
     * 消息携带的数据包
     */
    public static class PushDataPackageInfo {
        public RouteData m;

        public RouteData getM() {
            return m;
        }
    }

    /**
     * 点击后跳转的 Flutter 路由及参数
     */
    public static class RouteData {
        public String route;
        public String param;
    }
}
