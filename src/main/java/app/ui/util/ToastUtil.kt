/*
 * Shows a toast on the application context; call it from the main thread.
 */
package app.ui.util

import android.widget.Toast
import app.lib.common.AppHolder

object ToastUtil {
    fun show(text: CharSequence?, duration: Int) {
        Toast.makeText(AppHolder.getApplication(), text, duration).show()
    }
}
