/*
 * Helpers for runtime permissions. requestPermissions asks only for permissions not yet granted
 * and runs grantedAction at once when none are missing. showRationaleIfNeeded shows a dialog that
 * leads to the settings screen. Confirming that dialog opens the settings intent through a weakly
 * held activity.
 */
package app.ui.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.zenvivo.common.widget.dialog.CommonDialogFragment
import java.lang.ref.WeakReference

object PermissionUtils {
    /**
     * Holds the activity weakly so that a lingering dialog does not keep it alive; onConfirm does
     * nothing once the activity has been collected.
     */
    private class RationaleCallback(context: AppCompatActivity?) : CommonDialogFragment.ISelectListener {
        private val weakContext = WeakReference(context)

        override fun onCancel() {}
        override fun onConfirm() {
            // go to setting
            weakContext.get()?.startActivity(IntentUtils.createSettingIntent())
        }
    }

    fun showRationaleIfNeeded(context: AppCompatActivity, permission: Array<String>, message: String): Boolean {
        var needGoToSetting = false
        // A single permission for which the system would not show a rationale is enough to set the
        // flag; e.g. [A, B] with a rationale only for A gives true.
        for (item in permission) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, item)) {
                needGoToSetting = true
            }
        }
        // An empty message suppresses the dialog, but the flag is still returned.
        if (needGoToSetting && StringUtils.isNotEmpty(message)) {
            try {
                val dialog = CommonDialogFragment.DialogBuilder()
                        .addContent(message)
                        .changeRightBtnContent("去授权")
                        .build()
                dialog.show(context.getSupportFragmentManager(), "")
                dialog.setConfirmListener(RationaleCallback(context))
            } catch (ignored: Exception) {
            }
        }
        return needGoToSetting
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, grantedAction: () -> Unit) {
        // Below Android M nothing is requested. grantedAction runs unless the list includes
        // RECORD_AUDIO and RecordConfig reports recording disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!permissions.contains(Manifest.permission.RECORD_AUDIO) || RecordConfig.isRecordEnabled()) {
                grantedAction.invoke()
            }
            return
        }

        val requestPermissionList = arrayListOf<String>()
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionList.add(permissions[i])
            }
        }
        if (requestPermissionList.isEmpty()) {
            grantedAction.invoke()
        } else {
            // The outcome arrives later in the activity's onRequestPermissionsResult with
            // requestCode; grantedAction is not run on this path.
            ActivityCompat.requestPermissions(activity, requestPermissionList.toTypedArray(), requestCode)
        }
    }
}
