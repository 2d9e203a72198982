/*
 * Bridges the Flutter channel "PayMethodChannel" to native payment calls. register must run first:
 * until then channel is null, and invokeOnMain does nothing. onMethodCall answers
 * "appSupportPaymentType" with the one-element array [1]. It routes "startPayment" by pay_type to
 * WXPayEntryActivity (0) or AliPayManager (1), passing sign_info from the nested param map.
 */
package app.flutter.channel

import app.lib.common.AppHolder
import app.ui.util.Logger
import app.ui.util.ThreadUtils
import app.flutter.FlutterHolder
import alipay.AliPayManager
import com.zenvivo.tellus.wxapi.WXPayEntryActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PayMethodChannelManager : MethodChannel.MethodCallHandler {
  private var channel: MethodChannel? = null

  companion object {
    val instance: PayMethodChannelManager by lazy { PayMethodChannelManager() }
  }

  fun register() {
    channel = MethodChannel(FlutterHolder.flutterView, "PayMethodChannel")
    channel?.setMethodCallHandler(instance)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    Logger.i(
      "xx_flutter",
      "PayMethodChannelManager--onMethodCall: call method = ${call.method}" +
          " call arguments ${call.arguments}, result = $result"
    )
    when (call.method) {
      "appSupportPaymentType" -> {
        result.success(intArrayOf(1))
      }
      "startPayment" -> {
        (call.arguments as? HashMap<String, Any?>)?.let { argumentsMap ->
          val goodId = argumentsMap["good_id"] as? String
          val orderId = argumentsMap["order_id"] as? String
          val payType = argumentsMap["pay_type"] as? Int
          // When arguments are not a map or param is absent, no branch runs and result is never
          // answered.
          val param = argumentsMap["param"] as? Map<String, Any>
          param?.let {
            val signInfo = param["sign_info"] as? String
            when (payType) {
              0 -> {
                WXPayEntryActivity.startPay(AppHolder.getApplication(), signInfo, goodId, orderId)
                // Only the type-0 branch replies here; the type-1 branch returns without calling
                // result.
                result.success(true)
              }
              1 -> {
                AliPayManager.pay(signInfo, goodId, orderId)
              }
            }
          }
        }
      }
    }
  }

  /**
   * 提供给其他的类使用调用flutter方法
   */
  fun invokeOnMain(method: String, data: HashMap<String, Any>) {
    // The invocation is posted to the main thread through ThreadUtils; if register never ran,
    // channel is null and the call is skipped.
    ThreadUtils.runOnMainThread {
      channel?.invokeMethod(method, data)
    }
  }
}
