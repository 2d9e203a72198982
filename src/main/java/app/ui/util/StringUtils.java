/*
 * String helpers: emptiness checks and a shared "HH:mm" formatter.
 */
package app.ui.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class StringUtils {
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static final String[] domainSuffixes = {"top", "com.cn", "com", "net", "cn", "cc", "gov", "cn", "hk"};

    /**
     * 非空判断
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }


    public static boolean isEmpty(String str) {
        // Trims first and treats "null" case-insensitively as empty, so " NULL " and "   " are
        // both empty.
        return TextUtils.isEmpty(str) || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null");
    }
}
