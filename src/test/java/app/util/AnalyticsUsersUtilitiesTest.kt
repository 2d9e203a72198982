/*
 * Exercises the app's utility layer under Robolectric: device tokens and the analytics post, the
 * HTTP poster, URL-file selection, user-id lookup, host-IP resolution, the shared-preference
 * helpers, calendar-day math, package-based target lookup and the file copier. The tests share the
 * process-wide UserManager and UrlManager singletons. They reach into UrlManager's private
 * urlCache by reflection to redirect or drop entries, so each test sets the state it reads instead
 * of relying on test order. The MockWebServer belongs to each test instance and is shut down only
 * by the tests that post to it.
 */
package app.util

import analyze.MobileAnalyzeAgent
import android.app.Application
import android.net.Uri
import android.os.Looper
import app.lib.common.AppHolder
import app.share.task.ShareTask
import app.ui.net.HostIpCache
import app.ui.util.*
import app.url.UrlManager
import app.user.UserManager
import com.zenvivo.tellus.config.AppTargetConfig.*
import okhttp3.Dns
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import ums.service.*
import ums.util.*
import java.io.File
import java.lang.ref.SoftReference
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsUsersUtilitiesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val users = UserManager.instance
    private val urls = UrlManager.instance
    private val server = MockWebServer()

    /**
     * Returns the live map inside UrlManager's SoftReference, so a write here changes what getUrl
     * returns. The `!!` at call sites assumes the reference has not been collected.
     */
    private fun cache() = UrlManager::class.java.getDeclaredField("urlCache")
        .apply { isAccessible = true }.get(urls) as SoftReference<HashMap<String, String>>

    /**
     * Checks that every key listed in the asset JSON resolves through getUrl to the same string;
     * keys the file does not list are not checked.
     */
    private fun assertServes(file: String) {
        val json = JSONObject(app.assets.open(file).reader().readText())
        json.keys().forEach { assertEquals(json.getString(it), urls.getUrl(it)) }
    }

    @Test
    fun shareEventIsPostedAsContentField() {
        // Empties the stored token state so the assertions below see values produced by init, not
        // values left by another test.
        UmsState.token = ""
        DeviceInfo.tokens = null
        MobileAnalyzeAgent.init(app)
        // Runs whatever init queued on the main looper before the token state is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        val id = DeviceUtils.getDeviceId(app)
        assertArrayEquals(arrayOf(id, Md5Util.md5(id)), DeviceInfo.getToken(app))
        assertEquals(Md5Util.md5(id), UmsState.token)
        // Pins Md5Util to a fixed digest, so the token checks above compare against standard MD5
        // output.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"))
        // the analytics URL setting points at this machine
        cache().get()!!["ANALYZE_URL"] = server.url("/e").toString()
        server.enqueue(MockResponse())
        // The label holds `&`, `+`, a space and `%`, which all need percent-encoding in a form
        // body; the checks below show the whole JSON travels as one URL-encoded content field with
        // no raw `&`.
        ShareTask(app, "share", JSONObject().put("label", "wx & moments+1 100%")).run()
        val body = server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8()
        assertTrue(body.startsWith("content=") && !body.contains("&"))
        val data = JSONObject(URLDecoder.decode(body.removePrefix("content="), "UTF-8"))
        assertEquals(listOf("share", "wx & moments+1 100%", id), listOf("event", "label", "deviceId").map(data::getString))
        server.shutdown()
    }

    @Test
    fun postFlagsOnly200AndReportsErrors() {
        // The first reply is a 200 with a body and the second a 500, so flag is true only for the
        // 200 while msg carries the body either way.
        server.enqueue(MockResponse().setBody("yes"))
        server.enqueue(MockResponse().setResponseCode(500).setBody("no"))
        val url = server.url("/").toString()
        HttpPoster.post(url, "a").run { assertTrue(flag); assertEquals("yes", msg) }
        HttpPoster.post(url, "a").run { assertFalse(flag); assertEquals("no", msg) }
        server.shutdown()
        // After shutdown the connection fails, yet post still returns a result: flag false and msg
        // a JSON object with an err key, instead of throwing.
        HttpPoster.post(url, "a").run { assertFalse(flag); assertTrue(JSONObject(msg).has("err")) }
    }

    @Test
    fun urlVariantPicksFileAndDroppedCacheReloads() {
        // The unknown variant "x" falls back to the same file as "debug".
        for ((v, file) in listOf("dev" to "url_dev", "debug" to "url_test", "release" to "url_release", "x" to "url_test")) {
            urls.loadUrl(v)
            assertServes("$file.json")
        }
        // SoftReference.clear drops the map itself, as if it had been collected, so getUrl must
        // rebuild it; it rebuilds from url_test, the file the last variant also used.
        cache().clear()
        assertServes("url_test.json")
    }

    @Test
    fun userIdFromFlutterOrStoredUserInfo() {
        val sp = app.getSharedPreferences("FlutterSharedPreferences", 0)
        // Valid JSON yields its userId, while an empty string or the literal "null" yields an
        // empty id rather than an exception.
        for ((info, id) in listOf("""{"userId":"u1"}""" to "u1", "" to "", "null" to "")) {
            sp.edit().putString("flutter.f_userInfo", info).commit()
            assertEquals(id, users.userId)
        }
        SpHelper.INSTANCE.saveStringSP("SP_NAME_USER_INFO", "SP_KEY_USER_INFO", """{"userId":"u2"}""")
        assertEquals("u2", users.loadUserId())
        users.clearUserInfo()
        assertEquals("", users.loadUserId())
    }

    @Test
    fun hostIpIsFirstCachedAddressOfInfoHost() {
        // With no cached lookups the resolver returns an empty string; a lookup through
        // RecordingDns records the addresses, and resolveHostIp then returns the first one for
        // INFO_BASE_URL's host.
        HostIpCache.getHostIpMap().clear()
        assertEquals("", users.resolveHostIp())
        val ip = HostIpCache.RecordingDns(Dns.SYSTEM).lookup(Uri.parse(urls.getUrl("INFO_BASE_URL")).host!!)[0]
        assertEquals(ip.hostAddress, users.resolveHostIp())
    }

    @Test
    fun spHelperStoresAndReads() {
        // The boolean is written directly through SharedPreferences, which shows SpHelper reads
        // values other code stored in the same file; the stored string "null" reads back as a null
        // object.
        app.getSharedPreferences("n", 0).edit().putBoolean("b", true).commit()
        with(SpHelper.INSTANCE) {
            saveStringSP("n", "s", "v")
            saveLongSP("n", "l", 7L)
            saveStringSP("n", "o", "null")
            assertEquals(listOf("v", 7L, true, null), listOf(getStringSP("n", "s"), getLongSP("n", "l"), getBooleanSP("n", "b", false), getObjectSP("n", "o", Map::class.java)))
        }
        // isEmpty treats null, blank and a padded, upper-case "NULL" all as empty.
        assertTrue(listOf(null, "", " ", " NULL ").all { StringUtils.isEmpty(it) })
    }

    @Test
    fun daysApartCountsCalendarDays() {
        val zone = TimeZone.getDefault()
        // The default zone is swapped for one with daylight saving and restored before asserting,
        // so a failing assertion cannot leak the zone into later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // Calendar months start at 0, so month index 2 is the third month; every timestamp is at
        // minute 59 of hour h on day d.
        val at = { d: Int, h: Int -> Calendar.getInstance().apply { set(2024, 2, d, h, 59) }.timeInMillis }
        // 23:59 to 00:59 on the next day is only one hour but crosses midnight, giving true; 00:59
        // to 23:59 on the same day is 23 hours, giving false; the third pair is the same clock
        // time on the next day, giving true.
        val apart = listOf(at(8, 23) to at(9, 0), at(9, 0) to at(9, 23), at(10, 12) to at(11, 12)) // 10th: 23 hours
            .map { DateUtil.isAtLeastDaysApart(it.first, it.second, 1) }
        TimeZone.setDefault(zone)
        assertEquals(listOf(true, false, true), apart)
    }

    @Test
    fun packageNameGivesTarget() {
        // The default test package maps to assistant_android. A stub Application that overrides
        // only getPackageName changes the result on the next read, so target is taken from
        // AppHolder.application on each access. An unmatched package gives assistant_unknown.
        assertEquals(assistant_android.ordinal, TargetResolver.INSTANCE.target)
        for ((pkg, t) in listOf("com.zenvivo.hwq" to assistantHwq_android, "x.y" to assistant_unknown)) {
            AppHolder.application = object : Application() { override fun getPackageName() = pkg }
            assertEquals(t.ordinal, TargetResolver.INSTANCE.target)
        }
        // Restores the real application so later tests see the normal holder.
        AppHolder.application = app
    }

    @Test
    fun copyWritesLengthHeaderAndDeletesSource() {
        val data = ByteArray(1500) { it.toByte() }
        val src = File(app.filesDir, "a.wav").apply { writeBytes(data) }
        // copyFile returns the path of the file it wrote.
        val out = File(FileCopier(app).copyFile("${src.path}.b", src.path)).readBytes()
        // The output starts with an 8-byte big-endian length (ByteBuffer's default order): 1500
        // reads back as a long, bytes 8 to 1507 equal the input, and the source file is gone
        // afterward.
        assertEquals(1500L, ByteBuffer.wrap(out).long)
        assertArrayEquals(data, out.copyOfRange(8, 1508))
        assertFalse(src.exists())
    }
}
