/*
 * Plain holder for a CountdownTimer, set and read directly through the public field.
 */
package app.ui.util;

/**
 * 持有弹窗倒计时的对象，倒计时的 target 就是到时要关闭的弹窗（见 DismissRunnable）
 */
public class DialogHost {
    public CountdownTimer timer;
}
