/*
 * Exposes savePicture and sharePictureToWeChat to page JavaScript under the name jsBradge once
 * attach is given the web view and its activity. Each call arrives on a WebView background thread
 * and is posted to the main thread before it touches views. savePicture reports its outcome by
 * running window.showToast in the page. detach only removes the interface and leaves the held
 * references set.
 */
package app.user.webview

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.graphics.BitmapFactory
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.webkit.JavascriptInterface
import app.share.WeChatShare
import app.ui.util.Logger
import app.ui.util.ThreadUtils
import com.zenvivo.common.jsbridge.BridgeWebView
import org.json.JSONObject

class WebViewJsBridge {
    var activity: Activity? = null
    var webView: BridgeWebView? = null

    fun attach(wv: BridgeWebView?, activity: Activity?) {
        wv?.addJavascriptInterface(this, "jsBradge")
        this.activity = activity
        this.webView = wv
    }

    fun detach(wv: BridgeWebView?) {
        wv?.removeJavascriptInterface("jsBradge")
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    fun savePicture(json: String) {
        ThreadUtils.runOnMainThread {
            try {
                //进行权限判断
                if (ContextCompat.checkSelfPermission(webView!!.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (activity != null) {
                        ActivityCompat.requestPermissions(activity!!,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                1)
                    }
                } else {
                    val jsonObject = JSONObject(json)
                    val fileName = jsonObject.getString("fileName")
                    val base64 = jsonObject.getString("data")//带有格式前缀的base64
                    // The data is expected as a prefixed base64 string, and the part after the
                    // first comma is the payload. A string without a comma throws into the catch,
                    // which shows the failure toast.
                    val base64Data = base64.split(",")[1]

                    val b = Base64.decode(base64Data, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
                    // A null result from insertImage is turned into an exception so that the
                    // failure toast is shown instead of the success one.
                    MediaStore.Images.Media.insertImage(webView!!.context.contentResolver, bitmap, fileName, "")
                            ?: throw IllegalStateException("insertImage failed")
                    bitmap?.recycle()
                    webView?.loadUrl("javascript:window.showToast('图片保存成功')")
                }
            } catch (e: Exception) {
                Logger.e("@@@@@", e.toString())
                webView?.loadUrl("javascript:window.showToast('图片保存失败')")
            }
        }
    }


    @JavascriptInterface
    fun sharePictureToWeChat(json: String) {
        // Sharing gets the raw JSON string unchanged, and no result is reported back to the page.
        ThreadUtils.runOnMainThread {
            WeChatShare.shareScaledImage(json)
        }
    }

}
