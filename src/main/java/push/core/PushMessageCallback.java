package push.core;

import app.ui.util.Logger;

import f.L;
import f.N;
import f.f_2;
import f.g_2;

import java.io.IOException;

/**
 * Only logs the outcome of registration requests; the response body is read for logging and not
 * parsed.
 */
public final class PushMessageCallback implements g_2 {
    //http 请求失败
    @Override
    public void onFailure(f_2 call, IOException e) {
        Logger.i("xx_push", "PushMessageCenter--onFailure: e : " + e);

    }

    //http 请求回调
    @Override
    public void onResponse(f_2 call, L response) throws IOException {
        N body = response.body();
        Logger.i("xx_push", "PushMessageCenter--onResponse: data = " + (body != null ? body.string() : null));
    }
}
