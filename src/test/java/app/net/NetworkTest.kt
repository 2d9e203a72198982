/*
 * Checks the shared OkHttp client from RetrofitDirector against a local MockWebServer. A request
 * made off the main thread must, once the main looper runs, delete a file left in the cache
 * directory and record the server host's IPs in HostIpCache. RetrofitDirectorCancel must cancel
 * only the calls whose request tag matches. The server is shut down after every test.
 */
package app.net

import android.os.Looper
import app.lib.common.net.RetrofitDirector
import app.ui.net.HostIpCache
import com.zenvivo.common.net.RetrofitDirectorCancel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun requestsPassThreadHopAndRecordHostIps() {
        server.enqueue(MockResponse().setBody("ok"))
        val url = server.url("/")
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "old").apply { writeText("x") }
        // The call runs on its own thread and is joined, so any work it posted waits in the main
        // looper.
        thread { RetrofitDirector.getClient()!!.newCall(Request.Builder().url(url).build()).execute().close() }.join()
        // The file survives until the looper idles, which shows the deletion is posted to the main
        // thread rather than done during the call.
        assertTrue(cached.exists())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(cached.exists())
        assertTrue(HostIpCache.getHostIpMap()[url.host()]!!.isNotEmpty())
    }

    @Test
    fun cancelStopsOnlyCallsWithTheTag() {
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        server.enqueue(MockResponse())
        // The dispatcher allows one request at a time, so the first call hangs on the NO_RESPONSE
        // reply while the other two wait in the queue.
        RetrofitDirector.setClientBuilder(OkHttpClient.Builder().dispatcher(Dispatcher().apply { maxRequests = 1 }))
        val calls = listOf("t", "t", "other").map {
            RetrofitDirector.getClient()!!.newCall(Request.Builder().url(server.url("/")).tag(it).build())
        }
        calls.forEach { it.enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) {}
            override fun onResponse(call: Call, response: Response) = response.close()
        }) }
        // A null tag cancels nothing.
        RetrofitDirectorCancel(null).invoke()
        assertEquals(listOf(false, false, false), calls.map { it.isCanceled })
        // Tag "t" cancels both the running call and the queued one that carry it, and leaves
        // "other" untouched.
        RetrofitDirectorCancel("t").invoke()
        assertEquals(listOf(true, true, false), calls.map { it.isCanceled })
    }
}
