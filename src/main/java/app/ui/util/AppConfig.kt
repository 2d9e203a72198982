/*
 * Build check based on the running package name, which needs AppHolder to be set.
 */
package app.ui.util

import app.lib.common.AppHolder

object AppConfig {
    /**
     * True in the hwq build of the app, told apart by its package name.
     */
    @JvmStatic
    fun isHwqApp(): Boolean = AppHolder.getApplication().packageName == "com.zenvivo.hwq"
}
