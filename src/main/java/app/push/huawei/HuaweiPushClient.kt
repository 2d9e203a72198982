/*
 * Push channel whose register sends the device info to PushMessageCenter.registerToPlatform; init
 * and setAlias only log.
 */
package app.push.huawei

import app.ui.util.Logger
import push.core.PushClient
import push.core.PushMessageCenter
import push.util.DeviceUtil

/**
 * Huawei channel: registers the device with the platform server, which reports whether the
 * app's notifications are switched on (see PushMessageCenter.requestPlatformRegister).
 */
class HuaweiPushClient : PushClient {

    override fun init() {
        Logger.i("xx_push", "HuaweiPushClient--init")
    }

    override fun register() {
        PushMessageCenter.INSTANCE.registerToPlatform(DeviceUtil.getDeviceInfo())
    }

    // 别名由平台服务器按 userid 绑定
    override fun setAlias(userId: String) {
        Logger.i("xx_push", "HuaweiPushClient--setAlias: alias = $userId")
    }

    /**
     * Fixed device name for this channel, in contrast to DefaultPushClient's null.
     */
    override fun getDevice() = "hw"
}
