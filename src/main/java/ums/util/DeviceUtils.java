/*
 * Supplies analytics with a device identifier taken from the first non-empty of three sources:
 * DeviceInfo.readDeviceId, the platform's Android ID, and an id kept in the private ums_device
 * preferences under device_id. This class writes only the last of these sources.
 */
package ums.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    public static final String SP_NAME = "ums_device";
    public static final String SP_KEY_DEVICE_ID = "device_id";

    /**
     * Never null or empty: the telephony device id (needs READ_PHONE_STATE), else the Android ID,
     * else a random id that is generated once and then kept in SharedPreferences.
     */
    public static String getDeviceId(Context context) {
        String id = DeviceInfo.readDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // An id stored by an earlier call is reused before a new one is made.
            id = sp.getString(SP_KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                // A random UUID without hyphens, 32 hex characters, saved so later calls return
                // the same id while the first two sources stay empty.
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(SP_KEY_DEVICE_ID, id).apply();
            }
        }
        return id;
    }
}
