/*
 * Ordinals as Flutter sends them: MessageCenter 0, SettingFailedPage 1,
 * SettingFailedPageBackGotoRoot 2.
 */
package com.zenvivo.tellus.flutter.config

/**
 * 打开网页的来源，Flutter 以 ordinal 作为 FROM_TAG 传入，顺序不可改动
 */
enum class WebViewSpecialEnum {
    /** 消息中心：右按钮删除该条消息 */
    MessageCenter,
    /** 设置失败页：右按钮打开 smartICSUrl，返回时回到首页 */
    SettingFailedPage,
    SettingFailedPageBackGotoRoot
}
