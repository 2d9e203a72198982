/*
 * Checks Build.MANUFACTURER and Build.BRAND against fixed lowercase names to decide which of two
 * maker families the device belongs to.
 */
package push.util;

import android.os.Build;

/**
 * Tells the phone maker's ROM from Build; RomDetector uses it to pick the push channel.
 */
public class RomChecker {

    // 华为及其子品牌荣耀
    public static boolean isHuawei() {
        // Either the maker field or the brand field may match; the sub-brand is matched by brand
        // only.
        return is(Build.MANUFACTURER, "huawei") || is(Build.BRAND, "huawei") || is(Build.BRAND, "honor");
    }

    // 小米及其子品牌红米
    public static boolean isXiaomi() {
        return is(Build.MANUFACTURER, "xiaomi") || is(Build.BRAND, "xiaomi") || is(Build.BRAND, "redmi");
    }

    private static boolean is(String value, String name) {
        // Null counts as no match; surrounding spaces are trimmed and case is ignored.
        return value != null && value.trim().equalsIgnoreCase(name);
    }
}
