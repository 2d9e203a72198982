/*
 * Checks that PushManager picks its push client from the device maker, binds the user that Flutter
 * stored once the push event handler runs, and keeps a single alias. newPushManager resets the
 * singleton and ROM detection before each choice.
 */
package push.core

import app.net.PushEventHandler
import app.push.common.DefaultPushClient
import app.push.huawei.HuaweiPushClient
import app.push.xiaomi.XiaomiLogger
import app.push.xiaomi.XiaomiPushChannel
import c.g.c.a.f_2
import c.g.c.a.g_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {

    @Test
    fun choosesChannelByRomAndKeepsIt() {
        for ((maker, type) in listOf("Xiaomi" to XiaomiPushChannel::class,
                "HUAWEI" to HuaweiPushClient::class, "Google" to DefaultPushClient::class)) {
            newPushManager(maker)
            assertTrue(maker, type.isInstance(PushManager.getInstance().pushClient))
        }
        ShadowBuild.setManufacturer("Xiaomi")
        // The detected ROM type stays cached in RomDetector, so a new PushManager built after only
        // the maker changes still gets the client for the previous detection.
        assertTrue(PushManager().pushClient is DefaultPushClient)
    }

    @Test
    fun bindsStoredFlutterUserOnXiaomi() {
        newPushManager("Xiaomi")
        // With no stored Flutter user the handler binds nothing and writes no app_id to the stub
        // preferences; once a user is stored, it binds that user and writes the app_id.
        PushEventHandler.run()
        assertEquals("", PushManager.getInstance().userId)
        assertNull(miPrefs("app_id"))

        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
            .putString("flutter.f_userInfo", "{\"userId\":\"u1\"}").commit()
        PushEventHandler.run()
        assertEquals("u1", PushManager.getInstance().userId)
        assertEquals("YOUR_APP_ID", miPrefs("app_id"))
        assertTrue(f_2.logger is XiaomiLogger)
    }

    @Test
    fun setAliasDropsOtherAliases() {
        g_2.k(app, "old", null)
        g_2.k(app, "u1", null)
        // setAlias removes earlier aliases, and setting the same alias again does not duplicate
        // it.
        XiaomiPushChannel().setAlias("u2")
        assertEquals(setOf("u2"), g_2.Sa(app).toSet())
        XiaomiPushChannel().setAlias("u2")
        assertEquals(listOf("u2"), g_2.Sa(app))
    }
}
