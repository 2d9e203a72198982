/*
 * Sends any event object to every subscriber of its type on the process-wide default EventBus.
 */
package app.ui.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts event objects to their subscribers on the default EventBus.
 */
public final class EventDispatcher {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
