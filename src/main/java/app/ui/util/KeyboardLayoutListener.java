/*
 * Global-layout callback that compares the window's visible height with the last height stored on
 * KeyboardObserver. It reports a large drop as the keyboard showing and a large rise as the
 * keyboard hiding.
 */
package app.ui.util;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

public class KeyboardLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {

    private KeyboardObserver observer;

    public KeyboardLayoutListener(KeyboardObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        KeyboardObserver.getRootView(observer).getWindowVisibleDisplayFrame(r);
        // The visible frame height; it shrinks when the keyboard opens.
        int visibleHeight = r.height();
        System.out.println(visibleHeight + "");
        // Zero means nothing has been measured yet, so the first layout only records a baseline.
        if (observer.lastVisibleHeight == 0) {
            observer.lastVisibleHeight = visibleHeight;
        } else if (observer.lastVisibleHeight != visibleHeight) {
            // Only changes above 200 px count. For example, going from 1800 to 1000 reports
            // shown(800) and stores 1000. A change of 150 fires nothing and keeps the old
            // baseline, so small changes can accumulate.
            if (observer.lastVisibleHeight - visibleHeight > 200) {
                if (KeyboardObserver.getListener(observer) != null)
                    KeyboardObserver.getListener(observer).onKeyboardShown(observer.lastVisibleHeight - visibleHeight);
                observer.lastVisibleHeight = visibleHeight;
            } else if (visibleHeight - observer.lastVisibleHeight > 200) {
                if (KeyboardObserver.getListener(observer) != null) {
                    KeyboardObserver.getListener(observer).onKeyboardHidden(visibleHeight - observer.lastVisibleHeight);
                }
                observer.lastVisibleHeight = visibleHeight;
            }
        }
    }
}
