/*
 * Derives a process-cached device identifier from the Android ID by repeated MD5: two 15-character
 * hash prefixes with letters mapped to digits, then a colon-separated six-pair hex string.
 * PushUrlBuilder sends it as the uuid parameter. A missing or rejected Android ID is replaced by a
 * random 'feef'-prefixed string before hashing.
 */
package push.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import push.core.PushManager;

public class DeviceUtil {
    public static String deviceInfo;

    //随机生成字符串
    public static String randomString(int length) {
        if (length <= 0) return "";
        StringBuffer buffer = new StringBuffer();
        char c = 0;
        for (int i = 0; i < length; i++) {
            // Each character picks digits or a-f with equal odds; 48 is '0'.
            int j = (int) (Math.random() * 2);
            switch (j) {
                case 0: // 0-9的随机数
                    c = (char) (Math.random() * 10 + 48);
                    break;
                case 1: //a-f的随机数
                    c = (char) (Math.random() * 6 + 'a');
                    break;
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    public static boolean isValidAndroidId(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Rejects empty input, one fixed ID value, the text null, and anything under 15
        // characters.
        if (TextUtils.equals("9774d56d682e549c", str)) {
            return false;
        }
        if (TextUtils.equals("null", str)) {
            return false;
        }
        return str.length() >= 15;
    }

    public static synchronized String getDeviceInfo() {
        // Built only while the cache is empty; the class lock prevents concurrent first builds.
        if (TextUtils.isEmpty(deviceInfo)) {
            String info = getIdSegmentOne(PushManager.getInstance().getContext()) + getIdSegmentTwo(PushManager.getInstance().getContext()) +
                    getMacFallback(PushManager.getInstance().getContext());
            if (isEmpty(info)) {
                info = getMacAddress(PushManager.getInstance().getContext());
            }
            // 返回值未被使用，保存的值仍带冒号
            info.replace(':', ' ').trim();
            deviceInfo = info;
        }
        return deviceInfo;
    }

    public static String toDigitString(String value) {
        if (TextUtils.isEmpty(value)) return value;
        String str = value.toLowerCase();
        for (int i = 0; i < 26; i++) {
            char c = (char) (i + 97);
            if (str.indexOf(String.valueOf(c)) > -1) {
                // Each letter maps to digit (int)(index/2.6), with index 0 for 'a'; in hex input
                // a, b and c become 0 and d, e and f become 1, so 3af turns into 301.
                str = str.replaceAll(String.valueOf(c), String.valueOf((char) (48 + (int) (i / 2.6F))));
            }
        }
        return str;
    }

    //获得md5
    public static String md5Repeated(String value, int times) {
        if (value == null) {
            return null;
        }
        // Rounds below one are raised to one; each round hashes the previous hex text, so times 2
        // is md5Hex(md5Hex(value)).
        if (times <= 0) {
            times = 1;
        }
        String str = value;
        for (int i = 0; i < times; i++) {
            str = MD5Util.md5Hex(str);
        }
        return str;
    }

    public static boolean isEmpty(String value) {
        return (value == null) || (value.trim().length() == 0);
    }


    public static String getIdSegmentOne(Context context) {
        return hashIdSegmentOne(context);
    }

    public static String getIdSegmentTwo(Context context) {
        return hashIdSegmentTwo(context);
    }

    public static String hashIdSegmentOne(Context context) {
        return toDigitString(md5Repeated(getAndroidId(context), 1).substring(0, 15));
    }

    public static String hashIdSegmentTwo(Context context) {
        return toDigitString(md5Repeated(getAndroidId(context), 2).substring(0, 15));
    }

    public static String getMacFallback(Context context) {
        return getMacAddress(context);
    }

    public static String getMacAddress(Context context) {
        String hash = md5Repeated(getAndroidId(context), 3).substring(0, 12);
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        // Takes the first 12 hex characters two at a time and returns after six pairs;
        // 0123456789ab becomes 01:23:45:67:89:ab.
        for (int j = 0; ; j += 2, i++) {
            if (i >= 6) {
                return buffer.toString();
            }
            if (buffer.length() > 0) {
                buffer.append(":");
            }
            buffer.append(hash.substring(j, j + 2));
        }
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        //判断androidId是否合法
        if (!isValidAndroidId(androidId)) {
            // A fresh random value is drawn on every call, so for a rejected ID the two segments
            // and the MAC-style part come from different inputs; only getDeviceInfo's cache fixes
            // the result per process.
            return "feef" + randomString(60);
        }
        return androidId;
    }
}
