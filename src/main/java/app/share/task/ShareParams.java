/*
 * Holder wrapping one JSONObject in a public, reassignable field.
 */
package app.share.task;

import org.json.JSONObject;

public class ShareParams {
    public JSONObject json;

    public ShareParams(JSONObject json) {
        this.json = json;
    }
}
