/*
 * Checks the timeout range in RecognizeConfig and how SdkParams builds auth bytes, packets, JSON
 * parameters and device ids.
 */
package speech.recognize

import android.provider.Settings
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import speech.recognize.params.SdkParams

@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates the class per test, so each test starts with a fresh config set as the shared
     * instance.
     */
    private val config = RecognizeConfig().also { RecognizeConfig.mInstance = it }
    private val hex32 = Regex("[0-9a-f]{32}")

    @Test
    fun speechTimeoutAcceptsOnlyOneToSixty() {
        config.setParameter("key_speech_timeout", 0)
        config.setParameter("key_speech_timeout", 61)
        // 0 and 61 were dropped, leaving the default 30; vad_eos keeps 99 unchecked.
        assertEquals(30, config.getParameter("key_speech_timeout"))
        config.setParameter("key_speech_timeout", 1)
        config.setParameter("vad_eos", 99)
        assertEquals(1, config.getParameter("key_speech_timeout"))
        assertEquals(99, config.getParameter("vad_eos"))
    }

    @Test
    fun packetsCarryCredentialsAndConfig() {
        SdkParams.appId = "ab"
        SdkParams.appKey = "k"
        SdkParams.macId = "m"
        assertArrayEquals(byteArrayOf(0, 97, 98, 0, 0, 0, 0), SdkParams.buildAuthBytes())
        config.setUserId("u1")
        // Flag 0, appId, userId, then the userId length in four high-first bytes;
        // CommunicationService.authAppId gets 9 − 5 − 2 = 2 appId bytes back.
        assertArrayEquals(byteArrayOf(0, 97, 98, 117, 49, 0, 0, 0, 2), SdkParams.buildAuthBytes())
        // 300 keeps only its low byte: 300 − 256 = 44.
        assertArrayEquals(byteArrayOf(44, 0x30, 0, 5, 0, 0, 0, 0), SdkParams.packBytes(300, 0x30, 0, 5))
        config.postProcessEnabled = true
        val json = JSONObject(String(SdkParams.buildParams(7)))
        assertEquals("ab k 7 2.6.1 m u1 1 2", listOf("appId", "appKey", "engineType", "sdkVersion", "macId",
            "userNumber", "sex", "sexType").joinToString(" ") { json.get(it).toString() })
    }

    @Test
    fun deviceIdFallsBackToRandomAndIsStored() {
        val resolver = app.contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "abc")
        SdkParams.appId = "12345678x"
        SdkParams.appKey = "87654321y"
        // The Android id plus the first 8 characters of appId and of appKey.
        assertEquals("abc1234567887654321", SdkParams.generateDeviceId(app))
        SdkParams.appKey = "short"
        // With an appKey under 8 characters the id becomes 32 lowercase hex digits.
        assertTrue(SdkParams.generateDeviceId(app).matches(hex32))
        SdkParams.appKey = "87654321y"
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val id = SdkParams.getOrCreateUserId(app)
        assertTrue(id.matches(hex32))
        // A second call returns the same id, so it is kept rather than made anew.
        assertEquals(id, SdkParams.getOrCreateUserId(app))
        assertEquals("", SdkParams.getOrCreateUserId(null))
    }
}
