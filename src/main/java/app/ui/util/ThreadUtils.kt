/*
 * Thin wrappers that run a lambda on AsyncTask's serial executor, on its thread pool, or on the
 * main looper through one lazily created Handler.
 */
package app.ui.util

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private class MainHandler(looper: Looper) : Handler(looper) {
        init {
            // Rejects any looper other than the main one, so posted work can only run on the main
            // thread.
            if (looper != Looper.getMainLooper()) {
                throw IllegalThreadStateException("main looper not null")
            }
        }
    }

    private val mainHandler by lazy {  MainHandler(Looper.getMainLooper())}

    fun runOnSerialExecutor(runnable: () -> Unit) {
        AsyncTask.SERIAL_EXECUTOR.execute(runnable)
    }

    fun runOnThreadPool(runnable: () -> Unit) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable)
    }

    fun runOnMainThread(runnable: () -> Unit) {
        mainHandler.post(runnable)
    }

}
