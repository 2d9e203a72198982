/*
 * Process-wide handler for "CommonMethodChannel". It answers every incoming call as not
 * implemented and offers two helpers that send a string or a map to Flutter. register must run
 * after FlutterHolder holds the view, since the channel is built on that view.
 */
package app.flutter.channel

import app.flutter.FlutterHolder
import app.ui.util.Logger
import app.ui.util.ThreadUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Handles "CommonMethodChannel" and carries the native side's common calls to Flutter.
 */
class CommonMethodChannelManager : MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still share one instance.
         */
        private val sharedInstance by lazy { CommonMethodChannelManager() }

        fun getInstance(): CommonMethodChannelManager = sharedInstance
    }

    fun register() {
        channel = MethodChannel(FlutterHolder.flutterView, "CommonMethodChannel")
        channel?.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.i("xx_flutter", "CommonMethodChannelManager--onMethodCall: call method = ${call.method}")
        result.notImplemented()
    }

    fun invokeStringMethod(method: String, data: String?) {
        // The channel is read when the posted block runs; if register has not happened by then,
        // nothing is sent.
        ThreadUtils.runOnMainThread { channel?.invokeMethod(method, data) }
    }

    fun invokeMapMethod(method: String, data: Map<*, *>?) {
        ThreadUtils.runOnMainThread { channel?.invokeMethod(method, data) }
    }
}
