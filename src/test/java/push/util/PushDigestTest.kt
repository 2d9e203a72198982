/*
 * Checks the MD5 and device-id helpers against fixed answers, and MD5Util.md5Hex under four
 * concurrent threads.
 */
package push.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushDigestTest {
    @Test
    fun deviceIdDigestsAndRules() {
        val abc = "900150983cd24fb0d6963f7d28e17f72"
        assertEquals(abc, MD5Util.md5Hex("abc"))
        // A count of 0 still hashes once; a count of 2 hashes the hex digest again.
        assertEquals(abc, DeviceUtil.md5Repeated("abc", 0))
        assertEquals(MD5Util.md5Hex(abc), DeviceUtil.md5Repeated("abc", 2))
        assertEquals("0031", DeviceUtil.toDigitString("ab3f"))
        assertEquals("9", DeviceUtil.toDigitString("z"))
        assertFalse(DeviceUtil.isValidAndroidId("9774d56d682e549c"))
        assertFalse(DeviceUtil.isValidAndroidId("null"))
        // Fails at 14 characters and passes at 15.
        assertFalse(DeviceUtil.isValidAndroidId("12345678901234"))
        assertTrue(DeviceUtil.isValidAndroidId("123456789012345"))
    }

    @Test
    fun threadsShareTheDigestSafely() {
        val threads = List(4) { Thread { repeat(5000) { assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5Hex("abc")) } } }
        val failures = ArrayList<Throwable>()
        // Failures on worker threads don't fail the test themselves, so handlers, set before
        // start, gather them under a lock.
        threads.forEach { it.setUncaughtExceptionHandler { _, e -> synchronized(failures) { failures += e } }; it.start() }
        threads.forEach { it.join() }
        assertEquals(emptyList<Throwable>(), failures)
    }
}
