// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodChannel: a named channel on a
// FlutterView; handlers receive the Dart side's calls, invokeMethod hands calls to the Dart side.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final FlutterView view;
    private final String name;

    public MethodChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (view != null) {
            view.setMessageHandler(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments) {
        if (view != null) {
            // Hands the arguments object over as is; Flutter encodes it with the channel's codec
            // first.
            view.invokeDart(name, method, arguments);
        }
    }
}
