/*
 * Analytics entry point built on the ums classes. init fills the singleton's app context and id,
 * and sets UmsState's token and ready flag under UmsState.LOCK. onEvent initialises on demand and
 * starts an EventSendThread for each event. sendEvent builds the JSON body and posts it with
 * HttpPoster.
 */
package app.share.task;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.url.UrlManager;
import ums.model.Result;
import ums.service.AnalyzeConfig;
import ums.service.EventSendThread;
import ums.service.HttpPoster;
import ums.service.UmsState;
import ums.util.DeviceInfo;

/**
 * Analytics entry: init remembers the app and device, onEvent sends one event to the analytics
 * server on its own thread. The server URL is the url-asset key ANALYZE_URL (see UrlManager).
 */
public final class AnalyzeSdk {
    public static final String URL_KEY = "ANALYZE_URL";
    private static final String TAG = "AnalyzeSdk";
    private static final AnalyzeSdk INSTANCE = new AnalyzeSdk();

    private Context appContext;
    /**
     * Empty until init stores the package name.
     */
    private String appId = "";

    private AnalyzeSdk() {
    }

    public static AnalyzeSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and package name, computes the device token once, and marks
     * the SDK ready.
     */
    public static void init(Context context) {
        synchronized (UmsState.LOCK) {
            INSTANCE.appContext = context.getApplicationContext();
            INSTANCE.appId = context.getPackageName();
            // Only the second element of the device token pair is kept in UmsState; sendEvent
            // reads both elements again.
            UmsState.token = DeviceInfo.getToken(INSTANCE.appContext)[1];
            UmsState.ready = true;
        }
        AnalyzeConfig.printLog(TAG, "init: " + INSTANCE.appId);
    }

    /**
     * Sends the event eventType with params (its "label" value, if any, becomes the label) on an
     * EventSendThread. An SDK that was not initialised yet is initialised with this context first.
     */
    public static void onEvent(Context context, String eventType, JSONObject params) {
        if (!UmsState.ready) {
            init(context);
        }
        // Null params or a missing "label" give an empty label, while params itself is still
        // passed on whole.
        String label = params == null ? "" : params.optString("label", "");
        // Each event gets a new thread with level 1, and the caller does not wait for the send.
        new EventSendThread(INSTANCE.appContext, INSTANCE.appId, eventType, label, 1, params).start();
    }

    /**
     * Posts one event to the analytics server and returns the server's answer. Without a
     * configured URL nothing is sent and the Result fails with an "err" message.
     */
    public static Result sendEvent(AnalyzeSdk sdk, Context context, String appId, String eventType,
                                   String label, int level, JSONObject payload)
            throws JSONException {
        // Read on every send, so a URL configured later is picked up by the next event.
        String url = UrlManager.Companion.getInstance().getUrl(URL_KEY);
        if (TextUtils.isEmpty(url)) {
            Result result = new Result();
            result.setFlag(false);
            // The message is the JSON text {"err":"no ANALYZE_URL"}, which is also logged.
            result.setMsg(new JSONObject().put("err", "no " + URL_KEY).toString());
            AnalyzeConfig.printLog(TAG, result.getMsg());
            return result;
        }
        String[] token = DeviceInfo.getToken(context);
        JSONObject data = new JSONObject();
        data.put("appId", appId);
        data.put("event", eventType);
        data.put("label", label);
        data.put("level", level);
        // Index 0 of getToken is sent as deviceId and index 1 as token.
        data.put("deviceId", token[0]);
        data.put("token", token[1]);
        // Milliseconds since the epoch at the moment the body is built.
        data.put("time", System.currentTimeMillis());
        if (payload != null) {
            data.put("params", payload);
        }
        // The Result from HttpPoster.post is returned unchanged.
        return HttpPoster.post(url, data.toString());
    }
}
