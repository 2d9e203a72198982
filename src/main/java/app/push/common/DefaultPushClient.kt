/*
 * PushClient for devices without a vendor SDK. init and setAlias only log, register sends the
 * device info to PushMessageCenter.registerPush, and getDevice reports no device name.
 */
package app.push.common

import app.ui.util.Logger
import push.core.PushClient
import push.core.PushMessageCenter
import push.util.DeviceUtil

/**
 * Channel for ROMs without a vendor push SDK: the device id stands in for the SDK's token and is
 * reported to the push server for the bound user.
 */
class DefaultPushClient : PushClient {

    override fun init() {
        Logger.i("xx_push", "DefaultPushClient--init: no vendor push SDK on this ROM")
    }

    override fun register() {
        // Goes through registerPush, whereas HuaweiPushClient uses registerToPlatform.
        PushMessageCenter.INSTANCE.registerPush(DeviceUtil.getDeviceInfo())
    }

    // 没有推送SDK，无需绑定别名
    override fun setAlias(userId: String) {
        Logger.i("xx_push", "DefaultPushClient--setAlias: alias = $userId")
    }

    // No device name for this channel; the server request sends it as an empty value.
    override fun getDevice(): String? = null
}
