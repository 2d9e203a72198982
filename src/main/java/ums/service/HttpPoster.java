/*
 * Posts one form-encoded string to a URL and always returns a Result instead of throwing.
 */
package ums.service;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

import ums.model.Result;
import ums.util.LogUtil;

public class HttpPoster {

    public static Result post(String strurl, String postData) {
        AnalyzeConfig.printLog("ums", strurl);

        Result result = new Result();
        // A new client is made per call, and the finally block shuts its connection manager down
        // whether the call succeeds or fails.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(strurl);
        try {
            // The body is "content=" followed by postData, URL-encoded (UTF-8) as a form field.
            StringEntity entity = new StringEntity("content=" + URLEncoder.encode(postData, "UTF-8"), "UTF-8");
            AnalyzeConfig.printLog("postdata", "content=" + postData);
            LogUtil.log("PostContent", "postData = " + postData);
            entity.setContentType("application/x-www-form-urlencoded");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            AnalyzeConfig.printLog("ums", String.valueOf(code));
            String body = EntityUtils.toString(response.getEntity());
            LogUtil.log("result",
                    "url = " + strurl + ">>>result = " + code + body);
            // Only exactly 200 counts as success, so any other status, other 2xx codes included,
            // gives flag false, with the body kept as msg in both cases.
            if (code != 200) {
                Log.e("error", code + body);
                result.setFlag(false);
                result.setMsg(body);
            } else {
                result.setFlag(true);
                result.setMsg(body);
            }
        } catch (Exception e) {
            // An exception becomes msg as JSON with one "err" key holding e.toString(). If
            // building that JSON fails, the Result keeps its defaults: flag false and msg null.
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("err", e.toString());
                String errmsg = jsObj.toString();
                result.setFlag(false);
                result.setMsg(errmsg);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
        // Logs msg, which is the body, the JSON error, or null.
        AnalyzeConfig.printLog("UMSAGENT", result.getMsg());
        return result;
    }
}
