/*
 * Plugs a vendor push SDK into the PushClient contract: register hands the application and two
 * keys to g_2.j, setAlias reconciles the stored alias list through g_2, and getDevice reports the
 * "mi" label.
 */
package app.push.xiaomi

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.lib.common.AppHolder
import app.ui.util.ListUtils
import push.core.PushClient
import c.g.c.a.f_2
import c.g.c.a.g_2

class XiaomiPushChannel : PushClient {

    override fun init() {}

    override fun register() {
        if (isMainProcess()) {
            g_2.j(AppHolder.getApplication(), "YOUR_APP_ID", "YOUR_APP_KEY")
        }
        f_2.a(AppHolder.getApplication(), XiaomiLogger())
    }

    override fun setAlias(alias: String) {
        // Drop every other alias before binding the new one
        val aliases = g_2.Sa(AppHolder.getApplication())
        // Example: with aliases [a, b] and alias b, only a reaches g_2.n before b goes to g_2.k; a
        // null or empty list goes straight to g_2.k.
        if (aliases != null && aliases.size > 0) {
            for (existing in aliases) {
                if (alias != existing) {
                    g_2.n(AppHolder.getApplication(), existing, null)
                }
            }
        }
        g_2.k(AppHolder.getApplication(), alias, null)
    }

    /**
     * True only when an entry has both this pid and the bare package name, so a process running
     * under another name, or an empty process list, gives false.
     */
    fun isMainProcess(): Boolean {
        val am = AppHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses
        val processName = AppHolder.getApplication().packageName
        val myPid = Process.myPid()
        if (ListUtils.isEmpty(processes)) {
            return false
        }
        for (info in processes) {
            if (info.pid == myPid && processName == info.processName) {
                return true
            }
        }
        return false
    }

    override fun getDevice() = "mi"
}
