/*
 * Detects the push channel type from RomChecker lazily and caches it statically, checking Huawei
 * before Xiaomi and falling back to Jiguang.
 */
package push.util;

import app.ui.util.Logger;

import com.zenvivo.voicebox.pushlibrary.util.PushSupportEnum;

public final class RomDetector {

    public static PushSupportEnum currentPushType = PushSupportEnum.Unknow;

    public final void check() {
        if (RomChecker.isHuawei()) {
            currentPushType = PushSupportEnum.Huawei;
        } else if (RomChecker.isXiaomi()) {
            currentPushType = PushSupportEnum.Xiaomi;
        } else {
            currentPushType = PushSupportEnum.Jiguang;
        }
    }

    public final PushSupportEnum getPushType() {
        // Unknow marks the unset state; check never stores it, so detection runs once and later
        // calls only log and return.
        if (currentPushType == PushSupportEnum.Unknow) {
            check();
        }
        Logger.i("xx_push", "RomDetector--getCurrentPushType: currentPushType = " + currentPushType);
        return currentPushType;
    }


    public final static RomDetector INSTANCE = new RomDetector();


}
