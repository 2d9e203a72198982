/*
 * Checks the push message path from raw JSON to an opened screen. PushMessageCenter parses the
 * payload into a PushMessage. The application turns an arrival into a PUSH_DATA broadcast and a
 * click into a notification whose content intent targets PushReceiver. PushReceiver then starts
 * MainActivity, adding a route map only when the message has a route.
 */
package com.zenvivo.tellus.module.push

import android.app.NotificationManager
import android.content.Intent
import com.zenvivo.tellus.AssistantApplication
import com.zenvivo.tellus.MainActivity
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.core.PushMessageCenter

@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {
    private val app = RuntimeEnvironment.getApplication() as AssistantApplication

    @Test
    fun parsesMessagesAndHandsThemToReceiver() {
        val msg = PushMessageCenter.INSTANCE.parseMessage("{\"id\":\"7\",\"title\":\"T\",\"description\":\"D\"," +
                "\"pushDataPackageInfo\":{\"m\":{\"route\":\"/news\",\"param\":\"p=1\"}}}")
        // description becomes content, and route and param are read from the "m" object inside
        // pushDataPackageInfo.
        assertEquals(listOf("7", "T", "D", "/news", "p=1"), listOf(msg.id, msg.title, msg.content, msg.route, msg.param))
        // Empty input yields a message with null fields rather than null or an exception, and a
        // missing "m" leaves route null.
        assertNull(PushMessageCenter.INSTANCE.parseMessage("").id)
        assertNull(PushMessageCenter.INSTANCE.parseMessage("{\"id\":\"8\",\"pushDataPackageInfo\":{}}").route)

        // Null messages are ignored, so no broadcast is sent.
        app.onMessageArrived(null)
        app.onMessageClicked(null)
        assertEquals(0, shadowOf(app).broadcastIntents.size)
        app.onMessageArrived(msg)
        assertEquals("/news", (shadowOf(app).broadcastIntents[0].getSerializableExtra("PUSH_DATA") as PushMessage).route)

        app.onMessageClicked(msg)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is posted under id 7, the message's id, and its pending intent carries
        // the whole message.
        val intent = shadowOf(manager.getNotification(7).contentIntent).savedIntent
        assertEquals(PushReceiver::class.java.name, intent.component!!.className)
        assertEquals("p=1", (intent.getSerializableExtra("PUSH_DATA") as PushMessage).param)
    }

    @Test
    fun clickOpensMainWithRouteData() {
        val shadow = shadowOf(app)
        PushReceiver().onReceive(app, Intent().putExtra("PUSH_DATA", PushMessage("1", "t", "c", "", "x")))
        assertEquals(MainActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        // An empty route starts MainActivity exactly once.
        assertNull(shadow.nextStartedActivity)

        PushReceiver().onReceive(app, Intent().putExtra("PUSH_DATA", PushMessage("1", "t", "c", "/news", null)))
        // Robolectric hands back the latest start first
        val data = shadow.nextStartedActivity.getSerializableExtra(MainActivity.extraKey())
        // With a route, two starts are recorded: the one read first carries the route map, with
        // the null param turned into an empty string, and the other carries no extra.
        assertEquals(hashMapOf("route" to "/news", "param" to ""), data)
        assertNull(shadow.nextStartedActivity.getSerializableExtra(MainActivity.extraKey()))
    }
}
