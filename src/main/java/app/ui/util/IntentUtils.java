/*
 * Builds the intent for this app's page in system settings, with a package URI made from the
 * application's package name, so no activity is needed to build it.
 */
package app.ui.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.lib.common.AppHolder;

/**
 * @Description 常用跳转 Intent
 */
public final class IntentUtils {

    /**
     * 本应用的系统设置页（应用详情），用户在那里打开被拒绝的权限
     */
    public static Intent createSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", AppHolder.getApplication().getPackageName(), null));
        return intent;
    }
}
