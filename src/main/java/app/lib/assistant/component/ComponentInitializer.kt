/*
 * Component start-up, which here only initialises the push client returned by PushManager.
 */
package app.lib.assistant.component

import push.core.PushManager

/**
 * Starts the app's components once the application and the url settings are ready.
 */
object ComponentInitializer {

    // 初始化 PushManager 选定的推送通道
    @JvmStatic
    fun init() {
        PushManager.getInstance().getPushClient().init()
    }
}
