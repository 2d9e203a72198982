/*
 * Declaration order gives each share kind its number from 0 to 4, so type 2 selects WX_WEB_URL.
 */
package com.zenvivo.tellus.share;

/**
 * 微信分享类型。Flutter 传来的 type 按这里的 ordinal 匹配（见 WeChatShare.shareByType），
 * 所以顺序不可调整。
 */
public enum ShareEnum {
    WX_TEXT,
    WX_PICTURE,
    WX_WEB_URL,
    WX_AUDIO,
    WX_MINI_PROGRAM
}
