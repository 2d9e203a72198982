/*
 * Runnable that dismisses whatever CountdownTimer.getTarget returns for the host's timer.
 */
package app.ui.util;

public class DismissRunnable implements Runnable {

    private DialogHost host;
    public DismissRunnable(DialogHost dialogHost) {
       host = dialogHost;
    }

    @Override
    public void run() {
        CountdownTimer.getTarget(host.timer).dismiss();
    }
}
