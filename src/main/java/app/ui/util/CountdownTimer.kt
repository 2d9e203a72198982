/*
 * One-shot main-thread timer that notifies every registered listener when it fires, and carries an
 * optional dialog as its target.
 */
package app.ui.util

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper

/**
 * Calls its listeners' onFinish on the main thread once the time given to start has passed.
 */
class CountdownTimer {
    interface CountdownListener {
        fun onFinish()
    }

    var target: DialogInterface? = null
    private val listeners = ArrayList<CountdownListener>()
    private val handler = Handler(Looper.getMainLooper())

    fun addListener(listener: CountdownListener) {
        // Duplicates, judged by equals, are ignored, so each listener fires once per expiry.
        if (listener !in listeners) listeners.add(listener)
    }

    fun start(millis: Long) {
        // Restarting cancels the pending run, since this handler serves only this timer:
        // start(3000) followed by start(5000) fires once, 5 s after the second call.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ listeners.forEach { it.onFinish() } }, millis)
    }

    companion object {
        @JvmStatic
        fun getTarget(timer: CountdownTimer): DialogInterface? = timer.target
    }
}
