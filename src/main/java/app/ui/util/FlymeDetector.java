/*
 * Reports whether the device runs Flyme: true on an exact brand match, or when the build
 * fingerprint or display string contains the keyword.
 */
package app.ui.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * @Description 魅族手机单独适配
 */
public final class FlymeDetector {
    public static String meizuBrand = "Meizu";
    public static String fingerprintKeyword = "Flyme";
    public static String displayKeyword = "Flyme";

    public static final FlymeDetector INSTANCE = new FlymeDetector();

    public final boolean isFlyme() {
        // TextUtils.equals is case-sensitive, so a brand such as "meizu" falls through to the
        // fingerprint and display checks.
        if (!TextUtils.equals(meizuBrand, Build.BRAND)) {
            if (TextUtils.isEmpty(Build.FINGERPRINT) || !Build.FINGERPRINT.contains(fingerprintKeyword)) {
                return !TextUtils.isEmpty(Build.DISPLAY) && Build.DISPLAY.contains(displayKeyword);
            }
        }

        return true;
    }
}
