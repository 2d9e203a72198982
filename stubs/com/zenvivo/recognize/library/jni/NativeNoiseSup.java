// Stands in for the recognize library's native noise suppressor, a JNI wrapper over a native (.so)
// library that is not available here. Without the native code there is no suppressor to set up:
// init only keeps the application context the native side would be bound to.
package com.zenvivo.recognize.library.jni;

import android.content.Context;

public class NativeNoiseSup {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
