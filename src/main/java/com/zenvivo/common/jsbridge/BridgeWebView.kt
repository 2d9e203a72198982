/*
 * WebView with JavaScript on; a plain WebViewClient makes links open inside this view rather than
 * in an outside browser, and @JvmOverloads adds constructors for code and for XML inflation.
 */
package com.zenvivo.common.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 与 H5 交互的 WebView：开启 JavaScript，页面内的跳转留在本 WebView 中。
 */
@SuppressLint("SetJavaScriptEnabled")
class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        webViewClient = WebViewClient()
    }
}
