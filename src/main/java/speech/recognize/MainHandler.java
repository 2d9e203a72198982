/*
 * Adds nothing to Handler; the Looper passed in decides which thread runs the posted work.
 */
package speech.recognize;

import android.os.Handler;
import android.os.Looper;

/**
 * 把识别回调切换到主线程的 Handler
 */
public class MainHandler extends Handler {

    public MainHandler(Looper looper) {
        super(looper);
    }
}
