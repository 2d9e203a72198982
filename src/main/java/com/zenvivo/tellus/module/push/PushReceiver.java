/*
 * Handles a tap on a push notification. It first opens MainActivity in a new task from the
 * receiver's context. It then reads a PushMessage from the "PUSH_DATA" extra. Only when that
 * message has a non-empty route does it build a "route"/"param" map and open MainActivity a second
 * time, through startMainWithData, with the map as an extra.
 */
package com.zenvivo.tellus.module.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lib.common.AppHolder;
import app.ui.util.Logger;
import app.ui.util.StringUtils;

import com.zenvivo.tellus.MainActivity;
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

public final class PushReceiver extends BroadcastReceiver{
    public static final Companion Companion = new Companion();

    /**
     * The intent is built on the application context, which is not an activity, so it needs
     * FLAG_ACTIVITY_NEW_TASK. The HashMap travels as a Serializable extra under the key that
     * MainActivity.Companion.extraKey() returns.
     */
    public final void startMainWithData(HashMap<String, Object> data) {
        Intent intent = new Intent(AppHolder.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.Companion.extraKey(), data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHolder.getApplication().startActivity(intent);
    }

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        Logger.i("xx_push", "PushReceiver--onReceive: notification click");
        // This launch happens for every tap, whether or not the message carries a route; a null
        // context skips it.
        Intent mainIntent = new Intent(ctx, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ctx != null) {
            ctx.startActivity(mainIntent);
        }
        PushMessage message = null;
        if (intent != null) {
            Serializable extra = intent.getSerializableExtra("PUSH_DATA");
            // A missing extra, or one of another type, leaves message null, and the routing branch
            // below is then skipped.
            message = extra instanceof PushMessage ? (PushMessage)extra : null;
        }
        if (StringUtils.isNotEmpty(message == null?null:message.getRoute())) {
            String targetUrl = message == null?null:message.getRoute();
            try {
                Logger.i("xx_push", "PushReceiver--onReceive: targetUrl = " + targetUrl + " , " + "decode = " + URLDecoder.decode(targetUrl));
            } catch (IllegalArgumentException e) {
                // a bare or malformed '%' in the route: only the log line loses its decoded form
                Logger.i("xx_push", "PushReceiver--onReceive: targetUrl = " + targetUrl);
            }
            HashMap<String, Object> paramsMap = new HashMap<>();
            // Null values become empty strings. For example, route "a/b" with a null param gives
            // the map {route: "a/b", param: ""}.
            paramsMap.put("route", targetUrl != null?targetUrl:"");
            paramsMap.put("param", message == null || message.getParam() == null?"":message.getParam());
            startMainWithData(paramsMap);
        }
    }

    //region companion
    public static final class Companion {
        public Companion() {
        }

    }
    //endregion
}
