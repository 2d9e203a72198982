// Stand-in for the Xiaomi push SDK's logger setup (obfuscated name kept): a(context, logger) sets
// the logger that the SDK's calls in g_2 write to.
package c.g.c.a;

import android.content.Context;

import c.g.a.a.a.a_2;

public class f_2 {
    public static volatile a_2 logger;

    public static void a(Context context, a_2 newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        a_2 current = logger;
        if (current != null) {
            current.Q(content);
        }
    }

    static void error(String content, Throwable t) {
        a_2 current = logger;
        if (current != null) {
            current.b(content, t);
        }
    }
}
