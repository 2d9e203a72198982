/*
 * Holds only the user id; it has a getter and no setter, so only deserialization fills it.
 */
package com.zenvivo.tellus.module.user;

/**
 * 本地保存的用户信息（SpHelper 中以 JSON 存储，由 Gson 解析）
 */
public class ThsUserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
