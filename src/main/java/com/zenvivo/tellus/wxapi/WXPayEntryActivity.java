/*
 * Sends a WeChat pay request built from server-signed JSON and reports the outcome to Flutter
 * through PayMethodChannelManager. startPay keeps the IWXAPI it creates and the goods and order
 * ids in static fields. When WeChat opens this activity, handleIntent gives the intent to that
 * same api, which calls onResp, and notifyPayResult reports the stored ids with WeChat's code. A
 * request that never leaves reports ERR_SENT_FAILED at once. The activity sets no content and
 * finishes after each intent.
 */
package com.zenvivo.tellus.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.flutter.channel.PayMethodChannelManager;
import app.ui.util.Logger;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 微信支付结果页面
 * WeChat opens this activity with the result of the pay request sent by startPay. The result
 * goes to Flutter as "payResult" with the goods and order ids of that request.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    /**
     * Flutter 端接收支付结果的方法
     */
    private static final String METHOD_PAY_RESULT = "payResult";

    /**
     * 发起支付时创建的微信API，结果回来时用它解析Intent
     */
    private static IWXAPI api;

    /**
     * 当前支付的商品id和订单id
     */
    private static String payGoodId;
    /**
     * Overwritten by every startPay, so a result is always reported with the ids of the latest
     * request.
     */
    private static String payOrderId;

    /**
     * 发起微信支付
     *
     * @param signInfo 服务端签好的支付参数（JSON：appid, partnerid, prepayid, package, noncestr, timestamp, sign）
     */
    public static void startPay(Context context, String signInfo, String goodId, String orderId) {
        payGoodId = goodId;
        payOrderId = orderId;
        try {
            JSONObject json = new JSONObject(signInfo);
            PayReq req = new PayReq();
            // getString throws for a missing key, and the catch below reports that as a send
            // failure.
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            req.extData = orderId;
            // Kept in a static field so that the activity instance WeChat starts later can decode
            // the result with it.
            api = WXAPIFactory.createWXAPI(context, req.appId);
            api.registerApp(req.appId);
            // false when WeChat is not installed or the request is refused: nothing was paid.
            if (!api.sendReq(req)) {
                notifyPayResult(goodId, orderId, BaseResp.ErrCode.ERR_SENT_FAILED, "sendReq failed");
            }
        } catch (Exception e) {
            // A null or malformed sign_info, or a missing key.
            Logger.e(TAG, "startPay error: " + e);
            notifyPayResult(goodId, orderId, BaseResp.ErrCode.ERR_SENT_FAILED, String.valueOf(e));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Without a request of this process there is no result to hand over.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.i(TAG, "onResp: type = " + resp.getType() + ", errCode = " + resp.errCode);
        // Only pay responses are reported; any other type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            notifyPayResult(payGoodId, payOrderId, resp.errCode, resp.errStr);
        }
        finish();
    }

    /**
     * 把支付结果发给Flutter：code 0 已支付，-2 用户取消，其他为失败
     */
    private static void notifyPayResult(String goodId, String orderId, int code, String msg) {
        // Null ids and a null message become empty strings, and pay_type is always 0 on this path.
        HashMap<String, Object> data = new HashMap<>();
        data.put("good_id", goodId == null ? "" : goodId);
        data.put("order_id", orderId == null ? "" : orderId);
        data.put("pay_type", 0);
        data.put("code", code);
        data.put("msg", msg == null ? "" : msg);
        PayMethodChannelManager.Companion.getInstance().invokeOnMain(METHOD_PAY_RESULT, data);
    }
}
