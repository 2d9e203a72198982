/*
 * Singleton wrapper over SharedPreferences. The overloads without a Context use
 * AppHolder.getApplication(). Getters given a null context return the default, or 0 for longs.
 * Long values use MODE_MULTI_PROCESS, while booleans, strings and clear use MODE_PRIVATE. Writes
 * go through apply, which updates memory at once and writes to disk asynchronously.
 */
package app.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.lib.common.AppHolder;

/**
 * @Description SharedPreferences处理
 */
public final class SpHelper {
    public static final SpHelper INSTANCE = new SpHelper();

    public final boolean getBooleanSP(String spName, String key, final boolean defValue) {
        return getBooleanSPValue(AppHolder.getApplication(), spName, key, defValue);
    }

    public final boolean getBooleanSPValue(Context context, String spName, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        } else {
            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            return sp != null ? sp.getBoolean(key, defValue) : defValue;
        }
    }

    public final long getLongSPValue(Context context, String spName, String key) {
        if (context == null) {
            return 0L;
        }
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
        // A null key returns 0 instead of being passed to getLong.
        return sp != null && key != null ? sp.getLong(key, 0L) : 0L;
    }

    /**
     * 读取string
     */
    public String getStringSPValue(Context context, String spName, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // With a null key this returns null, not defValue.
        return sp != null && key != null ? sp.getString(key, defValue) : null;
    }


    public final long getLongSP(String spName, String key) {
        return getLongSPValue(AppHolder.getApplication(), spName, key);
    }

    public final String getStringSP(String spName, String key) {
        // Passes null as the default, so a missing key yields null.
        return getStringSPValue(AppHolder.getApplication(), spName, key, null);
    }

    public final void saveLongSPValue(Context context, String spName, String key, long value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
            // Unlike the getters, this does not check sp for null.
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public void saveStringSPValue(Context context, String spName, String key, String value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * 写入SharedPreferences具体实现
     */
    public final void saveStringSP(String spName, String key, String value) {
        saveStringSPValue(AppHolder.getApplication(), spName, key, value);
    }

    public final void saveLongSP(String spName, String key, long value) {
        saveLongSPValue(AppHolder.getApplication(), spName, key, value);
    }

    /**
     * 读取sp中的对象
     */
    public final <T> T getObjectSP(String spName, String key, Class<T> cls) {
        // Returns null for a missing, blank or "null" string, because StringUtils.isEmpty treats
        // all of these as empty. Otherwise it parses the stored JSON into cls.
        String value = getStringSP(spName, key);
        return StringUtils.isNotEmpty(value) ? JsonUtils.fromJson(value, cls) : null;
    }

    public final void clear(Context context, String spName) {
        // Context is dereferenced without a check, so it must be non-null here.
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    public final void clear(String spName) {
        clear(AppHolder.getApplication(), spName);
    }
}
