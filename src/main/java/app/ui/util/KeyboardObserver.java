/*
 * Tracks keyboard visibility for an activity. The constructor registers a KeyboardLayoutListener
 * on the decor view's tree observer. That listener reads rootView and the listener, and updates
 * lastVisibleHeight, through this object. Nothing here removes the registration.
 */
package app.ui.util;

import android.app.Activity;
import android.view.View;

/**
 * @Description 键盘高度适配
 */
public class KeyboardObserver {

    public KeyboardObserver(Activity activity) {
        this.rootView = activity.getWindow().getDecorView();
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    public View rootView;
    public KeyboardListener listener;
    /**
     * Last visible frame height in pixels; it stays 0 until the first global layout.
     */
    public int lastVisibleHeight;

    public static View getRootView(KeyboardObserver observer) {
        return observer.rootView;
    }

    public static KeyboardListener getListener(KeyboardObserver observer) {
        return observer.listener;
    }

    public final void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public  interface KeyboardListener {
        /**
         * 键盘显示
         * @param heightDiff 高度改变数值
         */
        void onKeyboardShown(int heightDiff);

        /**
         * 键盘隐藏
         * @param height 键盘高度
         */
        void onKeyboardHidden(int height);

    }

    /**
     * The listener is set after construction, so layouts before this point see a null listener and
     * skip the callback.
     */
    public static void attach(Activity activity, KeyboardListener listener) {
        new KeyboardObserver(activity).setListener(listener);
    }

}
