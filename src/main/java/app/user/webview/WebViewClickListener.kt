/*
 * Handles clicks on a custom view of CommonWebViewActivity and picks an action by comparing the
 * activity's from tag with WebViewSpecialEnum ordinals. From the message center, it asks the
 * Flutter side to delete the message matching the base64 page URL and closes the page. From the
 * setting-failed pages, it loads the smartICSUrl parameter and hides the right button.
 */
package app.user.webview

import android.util.Base64
import android.view.View
import app.flutter.channel.CommonMethodChannelManager
import com.zenvivo.common.jsbridge.BridgeWebView
import com.zenvivo.tellus.R
import com.zenvivo.tellus.flutter.config.WebViewSpecialEnum
import com.zenvivo.tellus.module.webview.CommonWebViewActivity

/**
 * WebView Activity 里自定义View的点击时间监听
 */
class WebViewClickListener(private val activity: CommonWebViewActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        val fromTag = activity.getFromTag()
        // 从消息中心过来需要做删除接口调用的
        if(fromTag != null && fromTag == WebViewSpecialEnum.MessageCenter.ordinal) {
            // Base64.DEFAULT wraps its output with newlines, and these are stripped so the key
            // goes over the channel as one line.
            val base64 = Base64.encodeToString(activity.getUrl()?.toByteArray(), Base64.DEFAULT).replace("\n", "")
            CommonMethodChannelManager.getInstance()
                    .invokeStringMethod("deleteMessageCenterMessageByRedirectURL", base64)
            activity.finish()
        } else if( (fromTag != null && fromTag == WebViewSpecialEnum.SettingFailedPage.ordinal) ||
                (fromTag != null && fromTag == WebViewSpecialEnum.SettingFailedPageBackGotoRoot.ordinal)) {
            val param = activity.getParam()
            if( param!=null && !param.isEmpty()) {
                val smartICSUrl = param["smartICSUrl"] as? String
                // A missing or non-string smartICSUrl loads an empty URL.
                activity.findViewById<BridgeWebView>(R.id.webView)?.loadUrl(smartICSUrl ?: "")
                activity.setRightButtonVisibility(View.GONE)
            }
        }
    }
}
