/*
 * Sends one analytics event through AnalyzeSdk on its own thread, with every field fixed in the
 * constructor.
 */
package ums.service;

import android.content.Context;

import app.share.task.AnalyzeSdk;

import org.json.JSONObject;

public class EventSendThread extends Thread {
    /**
     * Static, so sends from all instances of this class run one at a time.
     */
    public static final Object LOCK = new Object();
    public Context context;
    public String eventType;
    public String label;
    public String appId;
    public int level;
    public JSONObject payload;

    public EventSendThread(
            Context context,
            String appId,
            String eventType,
            String label,
            int level,
            JSONObject payload) {
        super();
        this.context = context;
        this.eventType = eventType;
        this.label = label;
        this.appId = appId;
        this.level = level;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            synchronized (LOCK) {
                AnalyzeSdk.sendEvent(AnalyzeSdk.getInstance(), context, appId, eventType, label, level, payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
