/*
 * Makes status-bar icons dark so they show on light backgrounds. Each setter first tries MIUI
 * extra flags by reflection, then Meizu layout flags by reflection, and on Android M or later
 * falls back to the standard light-status-bar flag. Reflection failures are swallowed and return
 * false, so the next strategy runs. The returned int reports which path succeeded.
 */
package app.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Description 状态栏字体颜色适配
 */
public class StatusBarUtils {

    /**
     * 返回值：1 小米，2 魅族，3 系统6.0及以上，0 未设置
     */
    public static int setDialogDarkStatusBar(Dialog dialog) {
        // Below KitKat nothing is attempted and the result is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkStatusBar(dialog.getWindow(), true)) {
                return 1;
            }
            if (setMeizuDarkStatusBar(dialog.getWindow(), true)) {
                return 2;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = dialog.getWindow();
                if (window != null) {
                    // setSystemUiVisibility replaces all visibility flags with this single flag.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                return 3;
            }
        }
        return 0;
    }

    /**
     * 魅族系统，设置状态栏的字体颜色
     */
    public static boolean setMeizuDarkStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These fields exist only on Meizu builds; elsewhere getDeclaredField throws, the
                // catch returns false, and the caller moves on.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The dark-icon flag is static, so it is read with a null instance.
                int darkFlagValue = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Sets or clears only the dark-icon bit and keeps the other Meizu flags.
                    value |= darkFlagValue;
                } else {
                    value &= ~darkFlagValue;
                }

                meizuFlags.setInt(lp, value);
                // The params are changed in place, but setAttributes is what applies them to the
                // window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * 小米windowManager
     */
    public static boolean setMiuiDarkStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // This class exists only on MIUI; Class.forName throws elsewhere and the method
                // returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField(
                        "EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (dark) {
                    // setExtraFlags takes a value and a mask; passing the flag as both turns it
                    // on.
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    // A value of 0 under the same mask clears the flag.
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }

                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static int setActivityDarkStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkStatusBar(activity.getWindow(), true)) {
                return 1;
            }
            if (setMeizuDarkStatusBar(activity.getWindow(), true)) {
                return 2;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Unlike the dialog version, this does not check the window for null.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            }
        }
        return 0;
    }
}
