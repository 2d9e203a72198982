/*
 * Drives the skip countdown on the main looper: each msgTick message adds 50 ms of progress,
 * capped at duration, redraws the view and queues the next tick, until progress reaches duration
 * and onSkip fires once.
 */
package base.core.app.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvivo.tellus.view.SkipView;

import java.lang.ref.WeakReference;

/**
 * 跳过按钮的倒计时：每个 tick 推进进度并重绘，进度到 duration 时回调 onSkip
 */
public class SkipHandler extends Handler {

    /**
     * 每个 tick 的间隔，也是每次增加的进度（毫秒）
     */
    public static final int TICK_MS = 50;

    /**
     * Weak, so queued ticks do not keep the view alive; once the view is gone, a tick is dropped
     * and the chain ends.
     */
    private final WeakReference<SkipView> viewRef;

    public SkipHandler(SkipView view) {
        super(Looper.getMainLooper());
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        SkipView view = viewRef.get();
        if (view == null || msg.what != view.msgTick) {
            return;
        }
        // A duration of 3000 takes 60 ticks; 3010 takes 61, and the last one is capped at 3010.
        view.progress = Math.min(view.progress + TICK_MS, view.duration);
        view.invalidate();
        if (view.progress >= view.duration) {
            if (view.skipListener != null) {
                view.skipListener.onSkip();
            }
        } else {
            sendEmptyMessageDelayed(view.msgTick, TICK_MS);
        }
    }
}
