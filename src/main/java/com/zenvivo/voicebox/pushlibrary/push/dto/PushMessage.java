/*
 * Carries one push message's id, title, content and the Flutter route with its parameter. The
 * five-argument constructor sets all fields, and after that they are only read through getters.
 */
package com.zenvivo.voicebox.pushlibrary.push.dto;

import java.io.Serializable;

/**
 * A parsed push message; travels as the PUSH_DATA extra to PushReceiver, so it is Serializable.
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    // Flutter 页面路由及其参数
    private String route;
    private String param;

    /**
     * Leaves every field null, so each getter returns null.
     */
    public PushMessage() {
    }

    public PushMessage(String id, String title, String content, String route, String param) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.route = route;
        this.param = param;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRoute() {
        return route;
    }

    public String getParam() {
        return param;
    }

    @Override
    public String toString() {
        // Null fields print as null.
        return "PushMessage{id=" + id + ", title=" + title + ", content=" + content
                + ", route=" + route + ", param=" + param + "}";
    }
}
