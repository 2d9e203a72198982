/*
 * Implements a_2 by sending only the throwable's message from b to the app log; Q drops
 * everything.
 */
package app.push.xiaomi;

import app.ui.util.Logger;

import c.g.a.a.a.a_2;

public final class XiaomiLogger implements a_2 {

    @Override
    public void b(String content, Throwable t) {
        Logger.i("xx_push", "XiaomiLogger--log: msg = " + t.getMessage());
    }

    // 普通日志内容不输出
    @Override
    public void Q(String content) {
    }
}
