// Stand-in for the Xiaomi push SDK's client calls (obfuscated names kept). There is no Xiaomi push
// service here: registration, aliases and topics are kept in the app's SharedPreferences, as the
// SDK keeps them on the device.
//   j = register app id/key, Sa = aliases list, n = unset alias, k = set alias, m = subscribe topic
package c.g.c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class g_2 {
    static final String PREFS = "mipush_stub";
    static final String KEY_APP_ID = "app_id";
    static final String KEY_APP_KEY = "app_key";
    static final String KEY_ALIASES = "aliases";
    static final String KEY_TOPICS = "topics";

    public static void j(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            f_2.error("register: app id and key are required", new IllegalArgumentException("empty app id or key"));
            return;
        }
        prefs(context).edit().putString(KEY_APP_ID, appId).putString(KEY_APP_KEY, appKey).apply();
        f_2.log("register: appId = " + appId);
    }

    public static List<String> Sa(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
    }

    public static void n(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.remove(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
        f_2.log("unsetAlias: " + alias);
    }

    public static void k(Context context, String alias, String category) {
        if (TextUtils.isEmpty(alias)) {
            f_2.error("setAlias: empty alias", new IllegalArgumentException("empty alias"));
            return;
        }
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.add(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
        f_2.log("setAlias: " + alias);
    }

    public static void m(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
        topics.add(topic);
        prefs(context).edit().putStringSet(KEY_TOPICS, topics).apply();
        f_2.log("subscribe: " + topic);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
