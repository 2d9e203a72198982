/*
 * Starts an Alipay payment for a signed order and reports the outcome to Flutter. pay reads the
 * activity on the caller's thread, then does the blocking PayTask call on the thread pool. It
 * hands the result map to PayMethodChannelManager.invokeOnMain as "payResult".
 */
package alipay

import android.app.Activity
import app.flutter.FlutterHolder
import app.flutter.channel.PayMethodChannelManager
import app.ui.util.Logger
import app.ui.util.ThreadUtils
import com.alipay.sdk.app.PayTask

/**
 * 支付宝支付
 */
object AliPayManager {

  private const val TAG = "AliPayManager"

  /**
   * Flutter 端接收支付结果的方法
   */
  private const val METHOD_PAY_RESULT = "payResult"

  /**
   * 支付宝返回的支付成功状态
   */
  private const val STATUS_PAID = "9000"

  /**
   * 发起支付宝支付。payV2 blocks until Alipay answers, so it runs on the thread pool; the result
   * goes to Flutter as "payResult" with the goods and order ids.
   * @param signInfo 服务端签好的订单信息
   */
  fun pay(signInfo: String?, goodId: String?, orderId: String?) {
    // Null when the view is unset or its context is not an Activity.
    val activity = FlutterHolder.flutterView?.context as? Activity
    ThreadUtils.runOnThreadPool {
      // Missing ids are sent as empty strings, pay_type is always 1 on this path, and code and msg
      // are filled in below.
      val data = hashMapOf<String, Any>(
        "good_id" to (goodId ?: ""),
        "order_id" to (orderId ?: ""),
        "pay_type" to 1
      )
      try {
        val result = PayTask(activity).payV2(signInfo, true)
        val status = result["resultStatus"]
        // Anything but 9000 is unpaid: 6001 cancelled, 4000 failed, 8000 still processing, ...
        data["code"] = if (status == STATUS_PAID) 0 else status?.toIntOrNull() ?: -1
        data["msg"] = result["memo"] ?: ""
      } catch (e: Exception) {
        Logger.e(TAG, "pay error: $e")
        // Any exception, for instance from PayTask, reports code -1 with the exception text as
        // msg, so a payResult is sent in every case.
        data["code"] = -1
        data["msg"] = e.toString()
      }
      PayMethodChannelManager.instance.invokeOnMain(METHOD_PAY_RESULT, data)
    }
  }
}
