/*
 * Holds one process-wide Context for the SDK in a lazily created singleton; context stays null
 * until init is called.
 */
package speech.recognize.util;

import android.content.Context;

/**
 * 保存 SDK 使用的应用上下文
 */
public class SdkContext {

    private static SdkContext instance;

    public Context context;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
