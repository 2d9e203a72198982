/*
 * Receives the results of PushMessageCenter's queued registration requests and only logs them: the
 * exception on failure, the body text on response.
 */
package push.core;

import app.ui.util.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public final class PushMessageCallback implements Callback {
    //http 请求失败
    @Override
    public void onFailure(Call call, IOException e) {
        Logger.i("xx_push", "PushMessageCallback--onFailure: e : " + e);

    }

    //http 请求回调
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        // string() reads the whole body once; a missing body is logged as null.
        Logger.i("xx_push", "PushMessageCallback--onResponse: data = " + (body != null ? body.string() : null));
    }
}
