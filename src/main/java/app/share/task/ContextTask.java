/*
 * Runnable that, when run, hands the context captured at construction to AnalyzeSdk.init.
 */
package app.share.task;

import android.content.Context;

public final class ContextTask implements Runnable {

    public final  Context context;

    public ContextTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AnalyzeSdk.init(context);
    }
}
