/*
 * Opens a Flutter method channel on the shared Flutter view so native code can push named calls
 * with an optional string payload to Dart; calls arriving from Dart are only logged.
 */
package app.params.channel

import app.flutter.FlutterHolder
import app.ui.util.Logger
import app.ui.util.ThreadUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ParamsInitMethodChannelManager : MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    fun register() {
        channel = MethodChannel(FlutterHolder.flutterView, "ParamsInitMethodChannel")
        channel?.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.i(
            "xx_flutter",
            "ParamsInitMethodChannelManager--onMethodCall: call method = ${call.method} call arguments ${call.arguments}, result = $result"
        )
        when (call.method) {
        }
    }

    fun postMethodCall(method: String, data: String?) {
        // Flutter channel calls must run on the platform main thread, hence the hop; before
        // register the channel is null and the call is dropped.
        ThreadUtils.runOnMainThread {
            channel?.invokeMethod(method, data)
        }
    }

    companion object {
        val instance: ParamsInitMethodChannelManager by lazy { ParamsInitMethodChannelManager() }
    }
}
