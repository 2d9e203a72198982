/*
 * Drives CommonWebViewActivity through its launch helper and checks page loading, the title-bar
 * and full-screen modes, back handling, the source-specific right button and the JavaScript
 * bridge. The init block installs a FlutterView whose DartHandler keeps the last args for each
 * method name in calls. It also registers the common channel, so tests can read what the activity
 * reported to Dart, such as the webViewGoBack JSON on close. open builds the activity from the
 * very intent that launch started, so its extras are exactly what launch produced.
 */
package com.zenvivo.tellus.module.webview

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.*
import android.webkit.WebView
import android.widget.TextView
import app.flutter.FlutterHolder
import app.flutter.channel.CommonMethodChannelManager
import app.user.webview.WebViewJsBridge
import com.zenvivo.tellus.R.*
import com.zenvivo.tellus.flutter.config.WebViewSpecialEnum
import io.flutter.view.FlutterView
import org.json.JSONObject
import org.junit.Test
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class CommonWebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val calls = HashMap<String, Any?>()
    private val url = "https://h5.example.com/page"

    init {
        FlutterHolder.flutterView = FlutterView(app).apply { dartHandler = FlutterView.DartHandler { _, m, a -> calls[m] = a } }
        CommonMethodChannelManager.getInstance().register()
    }

    private fun open(url: String?, tag: Int = -1, right: String? = null, param: HashMap<String, String>? = null) =
        CommonWebViewActivity.Companion().launch(app, url, "标题", true, tag, right, param).let {
            Robolectric.buildActivity(CommonWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        }

    private fun CommonWebViewActivity.web() = shadowOf(findViewById<WebView>(id.webView))
    private fun CommonWebViewActivity.click(i: Int) = findViewById<View>(i)!!.performClick()
    private fun CommonWebViewActivity.shown(i: Int) = findViewById<View>(i)!!.isShown
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Parses the last webViewGoBack payload into its url and fromTag.
     */
    private fun closed() = JSONObject(calls["webViewGoBack"] as String).let { it.getString("url") to it.getInt("fromTag") }

    @Test
    fun opensAndGoesBackInHistoryBeforeClosing() {
        val a = open(url)
        assertEquals(url, a.web().lastLoadedUrl)
        assertTrue(a.web().getJavascriptInterface("jsBradge") is WebViewJsBridge)
        assertEquals("标题", a.findViewById<TextView>(id.titleText)!!.text.toString())
        assertFalse(a.shown(id.back) || a.shown(id.rightButton))
        // While the WebView reports history, both the left button and the back key go back in
        // history, giving two goBack calls; the activity stays open and onKeyDown consumes the
        // key.
        a.web().setCanGoBack(true)
        a.click(id.leftButton)
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(2, a.web().goBackInvocations)
        assertFalse(a.isFinishing)
        a.web().setCanGoBack(false)
        // Without history the left button finishes the activity. The close report reaches Dart
        // only after the looper runs and carries the launch url and tag.
        a.click(id.leftButton)
        idle()
        assertTrue(a.isFinishing)
        assertEquals(url to -1, closed())
        // A null url is reported as an empty string.
        open(null).finish()
        idle()
        assertEquals("" to -1, closed())
    }

    @Test
    fun fullScreenShowsBackView() {
        // The fullScreen=true query parameter hides the action bar and title bar, sets
        // FLAG_FULLSCREEN and shows a standalone back view that finishes the activity.
        val a = open("$url?fullScreen=true")
        assertFalse(a.supportActionBar!!.isShowing || a.shown(id.titleBar))
        assertTrue(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(a.shown(id.back))
        a.click(id.back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun rightButtonBySource() {
        val ics = "https://ics.example.com"
        // For the message-center source, the right button asks Dart to delete messages for this
        // page, passing the page url as Base64 without line breaks, and then closes.
        var a = open(url, WebViewSpecialEnum.MessageCenter.ordinal, "del")
        a.click(id.rightButton)
        idle()
        assertEquals(Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP), calls["deleteMessageCenterMessageByRedirectURL"])
        assertTrue(a.isFinishing)
        // For the setting-failed source, the right button loads smartICSUrl from the param map in
        // place and hides itself. The left button then starts MainActivity and finishes, even
        // though the WebView reports history.
        a = open(url, WebViewSpecialEnum.SettingFailedPage.ordinal, "ics", hashMapOf("smartICSUrl" to ics))
        a.click(id.rightButton)
        assertEquals(ics, a.web().lastLoadedUrl)
        assertFalse(a.shown(id.rightButton))
        a.web().setCanGoBack(true)
        a.click(id.leftButton)
        assertEquals("com.zenvivo.tellus.MainActivity", shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun jsBridgeSavesAndSharesPicture() {
        val a = open(url)
        val bridge = a.web().getJavascriptInterface("jsBradge") as WebViewJsBridge
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
        val json = """{"fileName":"pic","data":"data:image/png;base64,$png"}"""
        // The first save only requests WRITE_EXTERNAL_STORAGE because the permission is not yet
        // granted.
        bridge.savePicture(json)
        idle()
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), shadowOf(a).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val saved = ByteArrayOutputStream()
        // Robolectric's resolver numbers inserted rows from 1, so the first saved image is written
        // to this stream.
        shadowOf(a.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)
        bridge.savePicture(json)
        idle()
        assertEquals("javascript:window.showToast('图片保存成功')", a.web().lastLoadedUrl)
        assertTrue(saved.size() > 0)
        // Data that is not a data URI fails, and the failure is reported to the page through a
        // javascript: URL.
        bridge.savePicture("""{"fileName":"pic","data":"none"}""")
        idle()
        assertEquals("javascript:window.showToast('图片保存失败')", a.web().lastLoadedUrl)
        bridge.sharePictureToWeChat("{}")
        // The share call shows its toast only after the looper runs, so it posts its result to the
        // main thread.
        assertNull(ShadowToast.getTextOfLatestToast())
        idle()
        assertNotNull(ShadowToast.getTextOfLatestToast())
    }
}
