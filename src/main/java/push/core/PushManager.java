/*
 * Keeps push state in a lazily created singleton: the channel client, picked once at construction
 * from the detected ROM type, plus the environment's URL config, the listener and the bound user
 * ID. PushMessageCenter reads the user ID, client and config back through getInstance, so
 * registration there stops until bindUser stores a non-empty ID.
 */
package push.core;

import android.content.Context;
import android.text.TextUtils;

import app.lib.common.AppHolder;
import app.push.common.DefaultPushClient;
import app.push.huawei.HuaweiPushClient;
import app.push.xiaomi.XiaomiPushChannel;

import com.zenvivo.voicebox.pushlibrary.util.PushSupportEnum;

import push.config.ReleaseUrlConfig;
import push.config.TestUrlConfig;
import push.util.RomDetector;

public class PushManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * threads that skip the synchronized block.
     */
    public volatile static PushManager sInstance;
    public PushEnvironment urlConfig;
    public boolean testEnvironment = false;
    public PushMessageListener messageListener;
    public String userId;

    public PushClient pushClient;

    public void setMessageListener(PushMessageListener listener) {
        this.messageListener = listener;
    }

    public void bindUser(String userId) {
        this.userId = userId;
        // The ID is stored even when empty or null, clearing a previous binding, but register runs
        // only for a non-empty ID.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        pushClient.register();
    }


    public static PushManager getInstance() {
        if (sInstance == null) {
            synchronized (PushManager.class) {
                if (sInstance == null) {
                    sInstance = new PushManager();
                }
            }
        }
        return sInstance;
    }

    public PushEnvironment getUrlConfig() {
        return urlConfig;
    }

    public PushMessageListener getMessageListener() {
        return messageListener;
    }

    public PushClient getPushClient() {
        return pushClient;
    }

    public PushManager() {
        if (RomDetector.INSTANCE.getPushType() == PushSupportEnum.Xiaomi) {
            pushClient = new XiaomiPushChannel();
        } else if (RomDetector.INSTANCE.getPushType() == PushSupportEnum.Huawei) {
            pushClient = new HuaweiPushClient();
        } else {
            pushClient = new DefaultPushClient();
        }

        // testEnvironment is still false here, so a new instance starts with ReleaseUrlConfig
        // until setTestEnvironment is called.
        initUrlConfig();
    }

    public final void initUrlConfig() {
        if (testEnvironment) {
            urlConfig = new TestUrlConfig();
        } else {
            urlConfig = new ReleaseUrlConfig();
        }
    }

    public Context getContext() {
        return AppHolder.getApplication();
    }

    public String getUserId() {
        return userId;
    }

    public void setTestEnvironment(boolean testEnvironment) {
        this.testEnvironment = testEnvironment;
        this.initUrlConfig();
    }
}
