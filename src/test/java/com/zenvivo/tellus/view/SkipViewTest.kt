/*
 * Checks SkipView, a round countdown button. It measures to its ring diameter, draws when built in
 * code, and advances progress on main-looper ticks until duration, then calls the skip listener
 * once. JUnit builds a fresh instance for each test, so the shared view and the skips counter
 * start clean every time.
 */
package com.zenvivo.tellus.view

import android.os.Looper
import android.view.MotionEvent
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SkipViewTest {
    private var skips = 0
    private val view = SkipView(RuntimeEnvironment.getApplication(), null).apply { setOnSkipListener { skips++ } }
    /**
     * Advances the paused main-looper clock by ms, running every tick due in that window.
     */
    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun measuresToRingDiameterWithResourceColours() {
        val spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST)
        view.measure(spec, spec)
        // Under an AT_MOST limit of 1000, both measured sides equal outerRadius times two,
        // truncated to an int.
        val d = (view.outerRadius * 2).toInt()
        assertEquals(listOf(d, d, 0xB3000000.toInt(), 0xFF828283.toInt()),
            listOf(view.measuredWidth, view.measuredHeight, view.backgroundPaint.color, view.borderPaint.color))
    }

    @Test
    fun viewMadeInCodeDrawsAndTicks() {
        val inCode = SkipView(RuntimeEnvironment.getApplication()).apply { setOnSkipListener { skips++ } }
        inCode.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(110, 110, android.graphics.Bitmap.Config.ARGB_8888)))
        inCode.start()
        run(5000)
        assertEquals(inCode.duration to 1, inCode.progress to skips)
    }

    @Test
    fun ticksToDurationThenSkipsOnceAndTouchOrDetachStopsTicks() {
        view.start()
        run(1000)
        assertEquals(0, skips)
        run(5000)
        // After 6 s in total, progress equals duration and skips is 1, so ticking stops at
        // duration instead of firing again.
        assertEquals(view.duration to 1, view.progress to skips)
        // Progress must be reset, or the restarted view would already sit at duration.
        view.progress = 0
        view.start()
        run(500)
        // A touch-up counts as a skip and stops ticking. Starting again and then detaching also
        // leaves progress unchanged, so detaching cancels the pending ticks.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val progress = view.progress
        view.start()
        view.onDetachedFromWindow()
        run(5000)
        assertEquals(progress to 2, view.progress to skips)
    }
}
