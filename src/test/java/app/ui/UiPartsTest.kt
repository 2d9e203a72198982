/*
 * Checks small UI helpers on a Robolectric AppCompatActivity: the common confirm dialog,
 * PermissionUtils requests and its rationale dialog, KeyboardObserver, the status bar helpers and
 * the dismiss runnable. texts() reads the content, cancel and confirm views that both dialogs
 * share. idle() runs the main looper so fragment transactions and clicks take effect before
 * assertions. sdk() rewrites Build.VERSION.SDK_INT through reflection, so a test that lowers it
 * restores it in a finally block.
 */
package app.ui

import android.Manifest.permission.*
import android.app.Dialog
import android.os.*
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseDialogFragment
import app.ui.util.*
import com.hexin.personal.common.R.id.*
import com.zenvivo.common.widget.dialog.CommonDialogFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class UiPartsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun View.tv(id: Int) = findViewById<TextView>(id)!!
    private fun sdk(v: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", v)
    private fun ask(vararg p: String, action: () -> Unit) = PermissionUtils.requestPermissions(activity, arrayOf(*p), 7, action)
    private fun View.texts() = listOf(tvDialogContent, btnCancel, btnConfirm).map { tv(it).text.toString() }

    @Test
    fun commonDialog() {
        // An empty left-button text keeps the default cancel label, and hiding the cancel button
        // sets it to GONE.
        val d = CommonDialogFragment.DialogBuilder().addContent("hi").changeLeftBtnContent("")
            .changeRightBtnContent("ok").changeIsHideCancelBtn(true).addFromType("from").build()
        d.show(activity.supportFragmentManager, "d")
        idle()
        assertEquals(listOf("hi", "取消", "ok"), d.view!!.texts())
        assertEquals(View.GONE, d.view!!.tv(btnCancel).visibility)
        var got: String? = null
        // The confirm listener receives the fromType string, and the click also removes the
        // dialog.
        d.setConfirmListener(BaseDialogFragment.ConfirmListener { got = it })
        d.view!!.tv(btnConfirm).performClick()
        idle()
        assertEquals("from", got)
        assertFalse(d.isAdded)
        // The dialog is recreated from its arguments, the way the framework recreates fragments,
        // and it must show the same content.
        val again = Fragment.instantiate(activity, d.javaClass.name, d.arguments) as CommonDialogFragment
        again.show(activity.supportFragmentManager, "e")
        idle()
        assertEquals("hi", again.view!!.tv(tvDialogContent).text.toString())
        again.view!!.tv(btnCancel).performClick()
        idle()
        assertFalse(again.isAdded)
    }

    @Test
    fun requestPermissions() {
        shadowOf(activity.application).grantPermissions(RECORD_AUDIO)
        var ran = 0
        // An already granted permission runs the action at once, so ran becomes 1. The second
        // request asks only for the missing READ_PHONE_STATE with code 7, and its action does not
        // run.
        ask(RECORD_AUDIO) { ran++ }
        ask(RECORD_AUDIO, READ_PHONE_STATE) { ran++ }
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(READ_PHONE_STATE), asked.requestedPermissions)
        assertEquals(1 to 7, ran to asked.requestCode)
        // Runtime permissions do not exist below API 23. READ_PHONE_STATE runs at once (+10),
        // RECORD_AUDIO with a microphone that returns -1 does not (+100 skipped), and it runs
        // after the source is cleared (+1000), so the total is 1011.
        sdk(22)
        try {
            ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(b: ByteArray, o: Int, n: Int, blocking: Boolean) = -1
            })
            ask(READ_PHONE_STATE) { ran += 10 }
            ask(RECORD_AUDIO) { ran += 100 }
            ShadowAudioRecord.clearSource()
            ask(RECORD_AUDIO) { ran += 1000 }
        } finally {
            sdk(35)
        }
        assertEquals(1011, ran)
    }

    @Test
    fun rationaleDialogOpensSettings() {
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true)
        // With the rationale flag set for READ_PHONE_STATE, the call for it alone returns false
        // and the call that adds RECORD_AUDIO returns true. Only the second call adds a dialog.
        assertFalse(PermissionUtils.showRationaleIfNeeded(activity, arrayOf(READ_PHONE_STATE), "m"))
        assertTrue(PermissionUtils.showRationaleIfNeeded(activity, arrayOf(READ_PHONE_STATE, RECORD_AUDIO), "mic"))
        idle()
        val v = activity.supportFragmentManager.fragments.single().view!!
        assertEquals(listOf("mic", "取消", "去授权"), v.texts())
        // Confirming opens this app's details page in system settings.
        v.tv(btnConfirm).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:" + activity.packageName, intent.dataString)
    }

    @Test
    fun keyboardObserverOver200Px() {
        val events = ArrayList<String>()
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        display.setHeight(1800)
        KeyboardObserver.attach(activity, object : KeyboardObserver.KeyboardListener {
            override fun onKeyboardShown(heightDiff: Int) { events += "shown $heightDiff" }
            override fun onKeyboardHidden(height: Int) { events += "hidden $height" }
        })
        // From a height of 1800, a drop to 1000 (800 px) reports shown. 900 and 1100 add nothing
        // while the keyboard counts as shown, and the return to 1800 reports hidden 800.
        for (h in intArrayOf(1800, 1000, 900, 1100, 1800)) {
            display.setHeight(h)
            activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        }
        assertEquals(listOf("shown 800", "hidden 800"), events)
    }

    @Test
    fun statusBarFlymeAndDismissRunnable() {
        val dialog = Dialog(activity).apply { show() }
        // Both helpers return 3 and set the light status bar flag on their window.
        assertEquals(3, StatusBarUtils.setDialogDarkStatusBar(dialog))
        assertEquals(3, StatusBarUtils.setActivityDarkStatusBar(activity))
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        assertEquals(listOf(light, light), listOf(dialog.window!!, activity.window).map { it.decorView.systemUiVisibility })
        assertFalse(FlymeDetector.INSTANCE.isFlyme)
        // The brand change alone flips isFlyme on the same INSTANCE, so the detector reads the
        // brand on each access.
        ShadowBuild.setBrand("Meizu")
        assertTrue(FlymeDetector.INSTANCE.isFlyme)
        // DismissRunnable reaches the dialog through DialogHost's timer target and dismisses it.
        DismissRunnable(DialogHost().apply { timer = CountdownTimer().apply { target = dialog } }).run()
        assertFalse(dialog.isShowing)
    }
}
