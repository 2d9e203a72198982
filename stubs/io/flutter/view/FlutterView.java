// Stand-in for the Flutter engine's io.flutter.view.FlutterView: it routes method channel calls
// between the native handlers registered on it and a Dart side (a test or the README example)
// installed as dartHandler.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView extends View {
    /** The Dart side: receives every call the native side makes on a channel of this view. */
    public interface DartHandler {
        void onNativeCall(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public DartHandler dartHandler;

    public FlutterView(Context context) {
        super(context);
    }

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public MethodChannel.MethodCallHandler getMessageHandler(String channel) {
        return handlers.get(channel);
    }

    /**
     * A call from the Dart side; false when no handler is registered under the channel name. As the
     * engine does, an exception from the handler is answered as an error reply (code "error").
     */
    public boolean send(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        try {
            // Runs the handler synchronously on the caller's thread, while Flutter delivers Dart
            // calls to handlers on the platform (main) thread.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
        return true;
    }

    public void invokeDart(String channel, String method, Object arguments) {
        if (dartHandler != null) {
            dartHandler.onNativeCall(channel, method, arguments);
        }
    }
}
