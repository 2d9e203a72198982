/*
 * Lists the push channels a device can be matched to, plus Unknow for before any check.
 */
package com.zenvivo.voicebox.pushlibrary.util;

/**
 * Push channel types; Unknow means the ROM has not been checked yet (see RomDetector).
 */
public enum PushSupportEnum {
    Unknow,
    Huawei,
    Xiaomi,
    Jiguang
}
