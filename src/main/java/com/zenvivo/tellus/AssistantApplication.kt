/*
 * Application entry point that runs setup only in the app's main process and receives push
 * callbacks. attachBaseContext installs MultiDex before anything else. init runs in a fixed order:
 * AppHolder is filled first because code such as XiaomiPushChannel reads the application from it,
 * the OkHttp builder goes to RetrofitDirector before other modules start, and the environment
 * stored in SpHelper selects the URL set.
 */
package com.zenvivo.tellus

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.support.multidex.MultiDex
import app.net.PushEventHandler
import app.net.ThreadHopInterceptor
import analyze.MobileAnalyzeAgent
import app.lib.assistant.component.ComponentInitializer
import app.screenshot.ModuleInitializer
import app.user.push.PushHelper
import app.lib.common.AppHolder
import app.lib.common.net.RetrofitDirector
import app.url.UrlManager
import app.ui.util.MainThreadPoster
import app.ui.util.ListUtils
import app.ui.util.Logger
import app.ui.util.SpHelper
import push.core.PushManager
import push.core.PushMessageListener
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage
import io.flutter.app.FlutterApplication
import okhttp3.OkHttpClient

class AssistantApplication : FlutterApplication(), PushMessageListener {


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install has to run here, before onCreate loads classes that may live in
        // secondary dex files.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Only the main process runs the app initialisation
        if (isMainProcess()) {
            init()
        }
    }

    fun init() {
        AppHolder.init(this)
        initPush()
        Logger.init(Logger.defaultConfig())
        initHttpClient()
        MobileAnalyzeAgent.init(this)
        //初始化多环境切换，默认上线环境
        val env = SpHelper.INSTANCE.getStringSP("SP_NAME_CONFIG", "SP_KEY_ENVIRONMENT")
            ?: "release"
        UrlManager.instance.loadUrl(env)
        ComponentInitializer.init()
        ModuleInitializer.newInstance().init(this)
    }

    fun initHttpClient() {
        // Hands over a builder carrying ThreadHopInterceptor rather than a finished client.
        RetrofitDirector.setClientBuilder(
            OkHttpClient.Builder()
                .addInterceptor(ThreadHopInterceptor)
        )
    }


    /**
     * Secondary processes run under names other than the package name, so they get false and skip
     * init; an empty process list also gives false.
     */
    fun isMainProcess(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses
        val processName = packageName
        val myPid = Process.myPid()
        if (ListUtils.isEmpty(processes)) {
            return false
        }
        for (info in processes) {
            if (info.pid == myPid && processName == info.processName) {
                return true
            }
        }
        return false
    }

    fun initPush() {
        // The push server follows the same environment setting as the url assets (release when unset).
        PushManager.getInstance().setTestEnvironment("release" != (SpHelper.INSTANCE.getStringSP("SP_NAME_CONFIG", "SP_KEY_ENVIRONMENT") ?: "release"))
        //注册本地监听 消息点击回调
        PushManager.getInstance().setMessageListener(this)
        // A failure while posting PushEventHandler is only logged under the xx_push tag, so the
        // remaining init steps still run.
        try {
            MainThreadPoster.post(PushEventHandler)
        } catch (e: Exception) {
            Logger.info("xx_push", "AssistantApplication--initPush: e = $e")
        }
    }

    override fun onMessageArrived(pushMsg: PushMessage?) {
        // A null message is ignored; otherwise it is logged and forwarded through
        // PushHelper.sendPushBroadcast.
        pushMsg?.run {
            Logger.info("xx_push", "AssistantApplication--onMessageArrived: pushMsgInfo = $pushMsg")
            PushHelper.sendPushBroadcast(pushMsg)
        }
    }

    override fun onMessageClicked(pushMsg: PushMessage?) {
        // A clicked message goes to PushHelper.showNotification; a null message does nothing.
        pushMsg?.run {
            PushHelper.showNotification(pushMsg)
        }
    }
}
