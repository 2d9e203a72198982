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
        // This is the visible frame height, not a difference; it shrinks when the keyboard opens.
        int heightDiff = r.height();
        System.out.println(heightDiff + "");
        // The first layout only stores a baseline, so no callback fires.
        if (observer.keyboardHeight == 0) {
            observer.keyboardHeight = heightDiff;
        } else if (observer.keyboardHeight != heightDiff) {
            // Changes of 200 px or less are ignored and keep the old baseline. For example, going
            // from 1800 to 1000 reports shown with 800.
            if (observer.keyboardHeight - heightDiff > 200) {
                if (KeyboardObserver.getListener(observer) != null)
                    KeyboardObserver.getListener(observer).onKeyboardShown(observer.keyboardHeight - heightDiff);
                observer.keyboardHeight = heightDiff;
            } else if (heightDiff - observer.keyboardHeight > 200) {
                if (KeyboardObserver.getListener(observer) != null) {
                    KeyboardObserver.getListener(observer).onKeyboardHidden(heightDiff - observer.keyboardHeight);
                }
                observer.keyboardHeight = heightDiff;
            }
        }
    }
}
