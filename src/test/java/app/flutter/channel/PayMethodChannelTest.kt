/*
 * Drives "PayMethodChannel" on a Robolectric-built MainActivity the way Flutter would. send()
 * posts a method call through FlutterHolder's view and stores each reply in replies, and the
 * dartHandler set in setUp records every call the app makes back to Dart in dart. A start is
 * answered at once, but payment outcomes come later, so tests poll with await(), which idles the
 * main looper until a condition holds. results() removes the free-text msg so outcomes can be
 * compared with outcome(). setUp must call setup() before FlutterHolder.flutterView is read.
 */
package app.flutter.channel

import android.os.Looper.getMainLooper
import app.flutter.FlutterHolder
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.zenvivo.tellus.MainActivity
import com.zenvivo.tellus.wxapi.WXPayEntryActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayMethodChannelTest {
    private val dart = mutableListOf<Pair<String, Any?>>()
    private val replies = mutableListOf<Any?>()
    /**
     * Well-formed sign_info for pay_type 0. The malformed test sends "{}" instead, which ends in a
     * JSONException.
     */
    private val signInfo = """{"appid":"wx1","partnerid":"p","prepayid":"pp","package":"Sign=WXPay","noncestr":"n","timestamp":"1","sign":"s"}"""

    private val activity = Robolectric.buildActivity(MainActivity::class.java)

    @Before
    fun setUp() {
        activity.setup()
        // Only calls on PayMethodChannel are kept, as method-to-arguments pairs, so traffic on
        // other channels cannot satisfy the size-based waits.
        FlutterHolder.flutterView!!.dartHandler = FlutterView.DartHandler { ch, m, a -> if (ch == "PayMethodChannel") dart += m to a }
    }

    @After
    fun tearDown() {
        // MainActivity leaves the process-wide EventBus only when destroyed.
        activity.destroy()
    }

    private fun send(method: String, args: Any?) =
        FlutterHolder.flutterView!!.send("PayMethodChannel", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            override fun error(code: String?, msg: String?, details: Any?) { replies += code }
            override fun notImplemented() { replies += null }
        })

    private fun order(type: Int, sign: String) =
        hashMapOf("good_id" to "g1", "order_id" to "o1", "pay_type" to type, "param" to mapOf("sign_info" to sign))

    private fun outcome(type: Int, code: Int) = "payResult" to mapOf("good_id" to "g1", "order_id" to "o1", "pay_type" to type, "code" to code)

    /**
     * msg is dropped because it holds variable text such as an exception message, and the
     * remaining keys are exactly the ones outcome() builds.
     */
    private fun results() = dart.map { it.first to (it.second as Map<*, *>).filterKeys { k -> k != "msg" } }

    private fun await(cond: () -> Boolean) {
        // Runs up to 500 rounds of idle, check and 10 ms sleep, about five seconds, then fails and
        // prints whatever Dart has received.
        repeat(500) { shadowOf(getMainLooper()).idle(); if (cond()) return; Thread.sleep(10) }
        fail("timed out: $dart")
    }

    @Test
    fun supportedPaymentTypeIsOne() {
        send("appSupportPaymentType", null)
        assertArrayEquals(intArrayOf(1), replies.single() as IntArray)
    }

    @Test
    fun weChatPayIsSentThroughTheSdkAndItsOutcomeReachesFlutter() {
        send("startPayment", order(0, signInfo))
        // The start is answered true right away, and the outcome arrives separately as a payResult
        // call.
        assertEquals(listOf<Any?>(true), replies)
        // No WeChat app here: the SDK does not send the request, so the order stays unpaid.
        await { dart.isNotEmpty() }
        assertEquals(listOf(outcome(0, BaseResp.ErrCode.ERR_SENT_FAILED)), results())
        // The entry activity receives the pay response: onResp forwards its code as a second
        // payResult and then finishes the activity.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        entry.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        await { dart.size == 2 }
        assertEquals(outcome(0, BaseResp.ErrCode.ERR_USER_CANCEL), results()[1])
        assertTrue(entry.isFinishing)
    }

    @Test
    fun malformedSignInfoIsReportedUnsent() {
        send("startPayment", order(0, "{}"))
        await { dart.isNotEmpty() }
        assertEquals(listOf(outcome(0, BaseResp.ErrCode.ERR_SENT_FAILED)), results())
        assertTrue((dart[0].second as Map<*, *>)["msg"].toString().contains("JSONException"))
    }

    @Test
    fun aliPayRunsOffTheMainThreadAndReportsUnpaidWithoutReply() {
        send("startPayment", order(1, "app_id=1&biz_content=x"))
        await { dart.isNotEmpty() }
        // pay_type 1 is never answered on the channel, and only a payResult with code 4000 reaches
        // Dart.
        assertEquals(listOf(outcome(1, 4000)), results())
        assertEquals(emptyList<Any?>(), replies)
    }

    @Test
    fun incompleteOrUnknownPaymentsStartNothing() {
        // This argument map has no param, the next call uses the unknown pay_type 2, and the third
        // passes a non-map argument.
        send("startPayment", hashMapOf("good_id" to "g1", "order_id" to "o1", "pay_type" to 0))
        send("startPayment", order(2, signInfo))
        send("startPayment", "not a map")
        // The sleep followed by an idle gives any background work time to post before the test
        // checks that nothing was replied or sent.
        Thread.sleep(50)
        shadowOf(getMainLooper()).idle()
        assertEquals(emptyList<Any?>(), replies)
        assertEquals(emptyList<Any?>(), dart)
    }
}
