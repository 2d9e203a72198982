/*
 * Tests WeChatShare without the real app by replacing its api with a reflect Proxy over IWXAPI.
 * The proxy records every sendReq request and answers isWXAppInstalled from installed. share()
 * calls shareByType with the enum ordinal and returns the last recorded request, so each assertion
 * inspects exactly what would be sent. Failures show only as toasts, which are read through
 * ShadowToast.
 */
package app.share

import android.graphics.*
import android.util.Base64
import com.tencent.mm.opensdk.modelmsg.*
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.zenvivo.tellus.share.ShareEnum.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class WeChatShareTest {
    private val sent = mutableListOf<SendMessageToWX.Req>()
    private var installed = true
    private val img = Base64.encodeToString(byteArrayOf(1, 2, 3), 0)
    private val text = """{"text":"hi","description":"d","scene":1}"""
    private val page = """{"url":"u","title":"t","description":"d","scene":0}"""

    @Before // the WeChat app: records each request
    fun wechat() {
        WeChatShare.api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, a ->
            if (m.name == "sendReq") sent += a[0] as SendMessageToWX.Req
            // Every method returns true except isWXAppInstalled, which returns installed.
            m.name != "isWXAppInstalled" || installed
        } as IWXAPI
    }

    /**
     * sent.last() throws when nothing was sent, so a share that fails silently also fails the
     * test.
     */
    private fun share(type: Enum<*>, json: String) = WeChatShare.shareByType(type.ordinal, json).let { sent.last() }

    private fun size(png: ByteArray) = BitmapFactory.decodeByteArray(png, 0, png.size).let { it.width to it.height }

    @Test
    fun sharesEachTypeByOrdinal() {
        var r = share(WX_TEXT, text)
        assertEquals("hi", (r.message.mediaObject as WXTextObject).text)
        assertEquals(1, r.scene)
        // The transaction id starts with the message kind.
        assertTrue(r.transaction.startsWith("text"))
        r = share(WX_PICTURE, """{"img":"$img","scene":2}""")
        assertArrayEquals(byteArrayOf(1, 2, 3), (r.message.mediaObject as WXImageObject).imageData)
        r = share(WX_WEB_URL, page)
        assertEquals("u", (r.message.mediaObject as WXWebpageObject).webpageUrl)
        // The web page request gets a 150 x 150 thumbnail even though the JSON has no image.
        assertEquals(150 to 150, size(r.message.thumbData))
        r = share(WX_AUDIO, page)
        assertEquals("u", (r.message.mediaObject as WXMusicObject).musicUrl)
        r = share(WX_MINI_PROGRAM, """{"appId":"gh","path":"p","url":"u","title":"t","description":"d","img":"$img","scene":1}""")
        assertEquals("gh", (r.message.mediaObject as WXMiniProgramObject).userName)
        // The mini program request goes to scene 0 even though the JSON asks for scene 1.
        assertEquals(0, r.scene)
    }

    @Test
    fun scaledImageIsDataUrlScaledToSize() {
        // A 40 x 40 PNG is sent as a data URL, and the shared image must be resized to the
        // requested 20 x 10.
        val png = WeChatShare.compressToPng(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), true)
        val url = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
        WeChatShare.shareScaledImage("""{"img":"$url","width":20,"height":10,"scene":1}""")
        assertEquals(20 to 10, size((sent.single().message.mediaObject as WXImageObject).imageData))
        // "x" is not a data URL, so the share fails, shows the share-failed toast and sends
        // nothing.
        WeChatShare.shareScaledImage("""{"img":"x","width":20,"height":10,"scene":1}""")
        assertEquals("分享失败", getTextOfLatestToast())
    }

    @Test
    fun failuresOnlyToast() {
        // Text JSON without a description fails with the share-failed toast. Ordinal 9 matches no
        // type, and a missing app gives the install-and-retry toast.
        WeChatShare.shareByType(WX_TEXT.ordinal, """{"text":"hi","scene":1}""")
        assertEquals("分享失败", getTextOfLatestToast())
        WeChatShare.shareByType(9, text)
        installed = false
        WeChatShare.shareByType(WX_TEXT.ordinal, text)
        assertEquals("未安装该应用，请安装后重试", getTextOfLatestToast())
        // None of the failing cases reached sendReq.
        assertTrue(sent.isEmpty())
    }
}
