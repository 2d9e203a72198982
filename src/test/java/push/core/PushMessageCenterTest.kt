/*
 * Checks the registration requests that PushMessageCenter and PushManager send, with a
 * MockWebServer serving as PUSH_BASE_URL. One is register/push, carrying user, device code, token
 * and time; the other is register/thsPush, carrying a notification flag. Three OK replies are
 * queued before start, so each test may make up to three calls. path() waits up to five seconds
 * for the next recorded request.
 */
package push.core

import android.app.NotificationManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PushMessageCenterTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        repeat(3) { server.enqueue(MockResponse().setBody("ok")) }
        server.start()
    }

    @After
    fun stop() = server.shutdown()

    private fun path() = server.takeRequest(5, TimeUnit.SECONDS)!!.path

    @Test
    fun registersTokenAndPlatformOnXiaomi() {
        newPushManager("Xiaomi", server.url("/push").toString())
        PushManager.getInstance().bindUser("u1")
        PushMessageCenter.INSTANCE.registerPush("tok")
        // The device code follows the maker: mi here, hw for the other maker below, and empty for
        // an unmatched one.
        assertTrue(path().matches(Regex("/push/register/push\\?userId=u1&device=mi&registerId=tok&time=\\d+")))

        PushMessageCenter.INSTANCE.registerToPlatform("tok")
        val url = path()
        assertTrue(url, url.startsWith("/push/register/thsPush?userid=u1&devicetoken=tok&"))
        assertTrue(url, url.contains("&flag=7&device=mi&"))
        // Registering to the platform also subscribes the alluser topic and sets the user as the
        // only alias, both visible in the stub preferences.
        assertEquals(setOf("alluser"), miPrefs("topics"))
        assertEquals(setOf("u1"), miPrefs("aliases"))
    }

    @Test
    fun huaweiWithNotificationsOffSendsFlagZero() {
        newPushManager("HUAWEI", server.url("/").toString())
        // bindUser alone triggers the thsPush request, and with notifications disabled the flag is
        // 0 instead of 7.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        PushManager.getInstance().bindUser("u2")
        val url = path()
        assertTrue(url, url.startsWith("/register/thsPush?userid=u2&"))
        assertTrue(url, url.contains("&flag=0&device=hw&"))
    }

    @Test
    fun noUserSendsNothing() {
        newPushManager("Google", server.url("/").toString())
        // With an empty user neither register call sends anything. Binding a user afterwards sends
        // one register/push request, and a count of 1 shows the earlier calls were dropped.
        PushManager.getInstance().bindUser("")
        PushMessageCenter.INSTANCE.registerPush("tok")
        PushMessageCenter.INSTANCE.registerToPlatform("tok")
        PushManager.getInstance().bindUser("u3")
        assertTrue(path().startsWith("/register/push?userId=u3&device=&registerId="))
        assertEquals(1, server.requestCount)
    }
}
