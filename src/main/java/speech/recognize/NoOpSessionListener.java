/*
 * Implements SessionListener with empty callbacks, so connection and disconnection events are
 * ignored.
 */
package speech.recognize;

import speech.recognize.listener.SessionListener;

public final class NoOpSessionListener implements SessionListener {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }
}
