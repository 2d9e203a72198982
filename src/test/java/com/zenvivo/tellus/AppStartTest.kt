/*
 * Boots the real AssistantApplication and MainActivity under Robolectric and checks the start-up
 * wiring: which method channels are registered on the FlutterView, what init sets up in the main
 * process, how push routes reach Dart, and how the params channel posts back. startMain installs a
 * DartHandler through a one-shot lifecycle callback. That handler records every outbound call as a
 * "channel method args" string in toFlutter, which the tests compare. Every controller that
 * startMain builds is kept in started so it can be destroyed after the test.
 */
package com.zenvivo.tellus

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import app.flutter.FlutterHolder
import app.flutter.channel.AudioMethodChannelManager
import app.flutter.channel.AudioTrackMethodChannelManager
import app.flutter.channel.CommonMethodChannelManager
import app.flutter.channel.PayMethodChannelManager
import app.flutter.channel.VoiceRecordMethodChannelManager
import app.flutter.channel.VoiceSDKMethodChannelManager
import app.lib.common.AppHolder
import app.lib.common.net.RetrofitDirector
import app.net.ThreadHopInterceptor
import app.params.channel.ParamsInitMethodChannelManager
import app.url.UrlManager
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import push.core.PushManager
import push.config.ReleaseUrlConfig
import push.config.TestUrlConfig
import ums.service.UmsState

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as AssistantApplication
    private val toFlutter = ArrayList<String>()
    private val started = ArrayList<ActivityController<MainActivity>>()

    @After
    fun tearDown() {
        // MainActivity leaves the process-wide EventBus only when destroyed.
        started.forEach { it.destroy() }
    }

    /**
     * Returns the FlutterView that MainActivity publishes in FlutterHolder; the `!!` fails the
     * test if setup published none. setup drives the activity through create, start, post-create,
     * resume and visible.
     */
    private fun startMain(intent: Intent? = null): FlutterView {
        // The Dart side is installed as soon as onCreate is done, so calls posted during the start
        // reach it.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPostCreated(activity: Activity, state: Bundle?) {
                (activity as MainActivity).flutterView.dartHandler =
                    FlutterView.DartHandler { channel, method, args -> toFlutter.add("$channel $method $args") }
                // The callback unregisters itself, so it hooks only the activity built by this
                // startMain call and never one built by a later call.
                app.unregisterActivityLifecycleCallbacks(this)
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // Without an intent Robolectric uses a default launch intent, which carries no route
        // extra.
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        started.add(controller.setup())
        return FlutterHolder.flutterView!!
    }

    private fun noReply() = object : MethodChannel.Result {
        override fun success(result: Any?) = throw AssertionError("reply $result")
        override fun error(code: String?, message: String?, details: Any?) = throw AssertionError(code)
        override fun notImplemented() = throw AssertionError("notImplemented")
    }

    @Test
    fun appStartsAndMainActivityRegistersEveryChannel() {
        val view = startMain()
        // Each channel name must map to the exact singleton instance, so a manager that is built
        // twice or registered under another name fails; the channel name doubles as the assertion
        // message.
        mapOf(
            "AudioMethodChannel" to AudioMethodChannelManager.instance,
            "AudioTrackMethodChannel" to AudioTrackMethodChannelManager.instance,
            "PayMethodChannel" to PayMethodChannelManager.instance,
            "VoiceRecordSDKMethodChannel" to VoiceRecordMethodChannelManager.instance,
            "VoiceSDKMethodChannel" to VoiceSDKMethodChannelManager.instance,
            "ParamsInitMethodChannel" to ParamsInitMethodChannelManager.instance,
            "CommonMethodChannel" to CommonMethodChannelManager.getInstance()
        ).forEach { (channel, manager) -> assertSame(channel, manager, view.getMessageHandler(channel)) }
    }

    @Test
    fun initRunsInTheMainProcessOnly() {
        // Application.onCreate has already run, so these checks see the state init left: the app
        // in AppHolder and as the push message listener, the thread-hop interceptor on the shared
        // client, and the URL set and release push config chosen when no environment is stored.
        assertSame(app, AppHolder.getApplication())
        assertSame(app, PushManager.getInstance().messageListener)
        assertTrue(RetrofitDirector.getClient()!!.interceptors().contains(ThreadHopInterceptor))
        assertEquals("http://localhost:8080/", UrlManager.instance.getUrl("INFO_BASE_URL"))
        assertTrue(PushManager.getInstance().urlConfig is ReleaseUrlConfig)
        // Once the main looper drains the work init posted, UmsState reports ready and an observer
        // is registered on external images.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(UmsState.ready)
        assertFalse(shadowOf(app.contentResolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty())

        // The stored environment picks the url file, and the user stored by Flutter is bound for push.
        app.getSharedPreferences("SP_NAME_CONFIG", Context.MODE_PRIVATE).edit().putString("SP_KEY_ENVIRONMENT", "dev").commit()
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.f_userInfo", "{\"userId\":\"u42\"}").commit()
        // init runs a second time on the same application and reapplies configuration from
        // preferences.
        app.init()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://localhost:8081/", UrlManager.instance.getUrl("INFO_BASE_URL"))
        assertEquals("u42", PushManager.getInstance().userId)
        assertTrue(PushManager.getInstance().urlConfig is TestUrlConfig)

        // isMainProcess looks up the process for the current pid; once the only entry for this pid
        // is named with a ":push" suffix, it reports false.
        assertTrue(app.isMainProcess())
        val other = ActivityManager.RunningAppProcessInfo(app.packageName + ":push", android.os.Process.myPid(), null)
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(other))
        assertFalse(app.isMainProcess())
    }

    @Test
    fun pushRouteReachesFlutterOnlyWhenGiven() {
        startMain()
        shadowOf(Looper.getMainLooper()).idle()
        // A plain launch sends nothing to Dart, even after queued work has run.
        assertTrue(toFlutter.isEmpty())

        // The route map travels as a serializable extra under MainActivity.extraKey(). The
        // expected string is built from the same map instance, so its HashMap entry order matches.
        val route = hashMapOf<String, Any>("route" to "page/1", "param" to "")
        startMain(Intent(app, MainActivity::class.java).putExtra(MainActivity.extraKey(), route))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("CommonMethodChannel pushRoute $route"), toFlutter)

        // A push click on the running app reaches the one MainActivity.
        val info = app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0)
        // With singleTask the system hands a later launch to onNewIntent of the running instance.
        // newIntent simulates that on the last controller, and a second pushRoute call shows
        // onNewIntent forwards the route as well.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode)
        started.last().newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.extraKey(), route))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, toFlutter.size)
    }

    @Test
    fun paramsChannelLogsCallsAndPostsToFlutter() {
        val view = startMain()
        // send returns true only when a handler is registered for the channel. noReply throws if
        // the handler answers the unknown method "anything" in any way.
        assertTrue(view.send("ParamsInitMethodChannel", "anything", null, noReply()))
        ParamsInitMethodChannelManager.instance.postMethodCall("initParams", "{}")
        shadowOf(Looper.getMainLooper()).idle()
        // The outbound call carries the method name and the raw args string unchanged.
        assertEquals(listOf("ParamsInitMethodChannel initParams {}"), toFlutter)
    }
}
