/*
 * Runs the SDK start-up sequence. It checks the credentials, stores the application context and
 * SDK parameters, starts the communication service, initializes native noise suppression, then
 * starts network monitoring. An empty appId or appKey returns early and skips every later step.
 */
package speech.recognize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvivo.recognize.library.jni.NativeNoiseSup;
import com.zenvivo.recognize.library.network.NetworkStatusReceiver;
import com.zenvivo.recognize.library.session.CommunicationService;

import speech.recognize.params.SdkParams;
import speech.recognize.util.Logger;
import speech.recognize.util.SdkContext;

/**
 * SDK 初始化类
 */
public class SdkInitializer {

    /**
     * Handler bound to the main looper, created when the class loads.
     */
    public static Handler mainHandler = new MainHandler(Looper.getMainLooper());

    public static void initialize(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId)) {
            Logger.d("appId is null or empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Logger.d("appKey is null or empty");
            return;
        }

        // Stores the application context rather than the passed one. SdkParams then records appId
        // and appKey, which later packet builders read.
        SdkContext.getInstance().init(context.getApplicationContext());
        SdkParams.initialize(context, appId, appKey);

        Intent intent = new Intent(context, CommunicationService.class);
        Logger.d("context.getApplicationInfo().targetSdkVersion -> " + context.getApplicationInfo().targetSdkVersion);

        // startService can throw, for example when the app is in the background. The failure is
        // only logged, and noise suppression and network monitoring still run.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("init 时无法在后台启动 Service");
        }
        NativeNoiseSup.init(context);
        startNetworkMonitor(context);
    }

    /**
     * 初始化监听网络变化
     *
     * @param context 上下文
     */
    public static void startNetworkMonitor(Context context) {
        // Registers the shared receiver with this context and attaches a listener that ignores
        // connection changes.
        NetworkStatusReceiver receiver = NetworkStatusReceiver.getInstance();
        receiver.register(context);
        receiver.setListener(new NoOpSessionListener());
    }

}
