/*
 * Runnable that captures a context, an event text and a JSON object at construction, then passes
 * all three to AnalyzeSdk.onEvent when run.
 */
package app.share.task;

import android.content.Context;

import org.json.JSONObject;

public final class ShareTask implements Runnable{

    public final Context context;
    public final String text;
    public final JSONObject params;

    public ShareTask(Context context, String text, JSONObject params) {
        this.context = context;
        this.text = text;
        this.params = params;
    }

    @Override
    public void run() {
        AnalyzeSdk.onEvent(context,text,params);
    }
}
