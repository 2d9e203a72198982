/*
 * Sends content to WeChat through the OpenSDK. Each share method takes a JSON string, checks that
 * WeChat is installed, reads the fields it needs, wraps them in a media object inside a
 * WXMediaMessage and sends a SendMessageToWX request through the shared api. The api is created
 * and registered once in the static initializer, with the app ID chosen by the same AppConfig flag
 * that getIcon uses. shareByType picks a share method from an integer code. Bad or missing JSON
 * fields, undecodable images and other exceptions end in a failure toast rather than propagating.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import app.lib.common.AppHolder;
import app.ui.util.AppConfig;
import app.ui.util.ToastUtil;

import com.zenvivo.hwq.R;
import com.zenvivo.tellus.share.ShareEnum;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * 微信分享工具类
 */
public class WeChatShare {

    /**
     * Single client created at class load and used by every share method, both for the install
     * check and for sending; reassigning it affects all of them.
     */
    public static IWXAPI api;

    static {
        // The same app ID has to go to both createWXAPI and registerApp, so it is picked once
        // here.
        String wxAppId;
        if (AppConfig.INSTANCE.isHwqApp()) {
            //应用ID
            wxAppId = "YOUR_WECHAT_APP_ID_HWQ";
        } else {
            wxAppId = "YOUR_WECHAT_APP_ID";
        }
        // This runs during class loading, so AppHolder must already hold the Application
        // before any WeChatShare member is touched.
        api = WXAPIFactory.createWXAPI(AppHolder.getApplication(), wxAppId);
        api.registerApp(wxAppId);


    }

    /**
     * Appends the current time in milliseconds to the type. For example, "music" at 1234 ms gives
     * "music1234", and a null type gives just "1234". Two calls with the same type in the same
     * millisecond give equal strings.
     */
    public static String buildTransactionId(String type) {

        if (type != null) {

            return type + System.currentTimeMillis();
        } else {
            return String.valueOf(System.currentTimeMillis());
        }

    }

    /**
     * 分享音乐
     *
     */
    public static void shareMusic(String data) {
        // The install check runs before any parsing, so when WeChat is missing nothing is read
        // from data and only the install toast is shown.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Malformed JSON, a missing "url", "title" or "description", or a non-integer "scene"
            // throws here or below, and the catch reports it as a failed share.
            JSONObject json = new JSONObject(data);
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = json.getString("url");
            WXMediaMessage msg = new WXMediaMessage(music);
            msg.title = json.getString("title");
            msg.description = json.getString("description");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransactionId("music");
            // The scene comes straight from the caller's JSON without any range check.
            req.scene = json.getInt("scene");
            api.sendReq(req);
        } catch (Exception e) {
            ToastUtil.INSTANCE.show("分享失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 分享微信小程序
     *
     */
    public static void shareMiniProgram(String data) {

        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.miniprogramType = 0;
            miniProgramObj.userName = json.getString("appId");     // 小程序原始id
            miniProgramObj.path =json.getString("path");             // 小程序页面路径

            miniProgramObj.webpageUrl = json.getString("url"); // 兼容低版本的网页链接
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = json.getString("title");                    // 小程序消息title
            msg.description = json.getString("description");               // 小程序消息desc

            // Unlike shareScaledImage, "img" here must be bare Base64 with no data URL prefix;
            // invalid Base64 throws IllegalArgumentException, which the catch handles.
            byte[] imgBytes = Base64.decode(json.getString("img"),Base64.DEFAULT);

            msg.thumbData = imgBytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("miniProgram");                    // 会话唯一标示
            req.message = msg;
            // The scene is fixed at 0 for mini program shares, and any "scene" key in the JSON is
            // ignored.
            req.scene = 0;
            api.sendReq(req);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.INSTANCE.show("分享失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 分享图片
     *
     */
    public static void shareImage(String data) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXImageObject image = new WXImageObject();
            // The decoded bytes are sent unchanged, with no resizing or re-encoding, unlike
            // shareScaledImage.
            image.imageData = Base64.decode(json.getString("img"),Base64.DEFAULT);
            WXMediaMessage msg = new WXMediaMessage(image);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransactionId("img");
            req.scene = json.getInt("scene");
            api.sendReq(req);
        } catch (Exception e) {
            ToastUtil.INSTANCE.show("分享失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 分享图片，图片将缩放到指定大小
     *
     */
    public static void shareScaledImage(String data) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXImageObject image = new WXImageObject();

            // "img" 为 data URL，取逗号后的 base64 部分
            String[] dataUrlParts = json.getString("img").split(",");
            // If "img" has no comma, dataUrlParts[1] throws and the catch shows the failure toast.
            // If decoding yields a null bitmap, the scale call fails the same way.
            byte[] bitmapArray = Base64.decode(dataUrlParts[1], Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            // The scaled copy takes its size from the JSON "width" and "height" (for example, 300
            // and 200 give a 300x200 image), is encoded as PNG and is recycled by compressToPng;
            // the decoded original is recycled on the next line.
            image.imageData = compressToPng(Bitmap.createScaledBitmap(bmp, json.getInt("width"), json.getInt("height"), true), true);
            bmp.recycle();
            WXMediaMessage msg = new WXMediaMessage(image);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransactionId("img");
            req.scene = json.getInt("scene");
            api.sendReq(req);
        } catch (Exception e) {
            ToastUtil.INSTANCE.show("分享失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 分享文字
     *
     *
     */
    public static void shareText(String data) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXTextObject text = new WXTextObject();
            text.text = json.getString("text");
            WXMediaMessage msg = new WXMediaMessage(text);
            // A missing "description" fails the whole share even though the text itself was read.
            msg.description = json.getString("description");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("text");
            req.message = msg;
            req.scene = json.getInt("scene");
            api.sendReq(req);
        } catch (Exception e) {
            ToastUtil.INSTANCE.show("分享失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 分享网页
     *
     */
    public static void shareWebpage(String data) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = json.getString("url");
            WXMediaMessage msg = new WXMediaMessage(web);
            msg.title = json.getString("title");
            msg.description = json.getString("description");
            // The thumbnail is always the launcher icon from getIcon, scaled to 150x150 and
            // PNG-encoded; nothing in the JSON affects it.
            Bitmap thumb = BitmapFactory.decodeResource(AppHolder.getApplication().getResources(), getIcon());
            Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
            // The full-size icon is recycled once its scaled copy exists, and compressToPng
            // recycles the copy, so neither bitmap may be used after encoding.
            thumb.recycle();
            msg.thumbData = compressToPng(scaledThumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransactionId("webpage");
            req.scene = json.getInt("scene");
            api.sendReq(req);
        }  catch (Exception e) {
            ToastUtil.INSTANCE.show("分享失败", Toast.LENGTH_SHORT);
        }
    }


    /**
     * 压缩Bitmap为png格式的字节数组
     *
     * @param src Bitmap源
     * @param recycle 压缩后是否回收src
     * @return png字节数组
     */
    public static byte[] compressToPng(Bitmap src, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100; compression finishes
        // before any recycling, so the bytes are complete.
        src.compress(Bitmap.CompressFormat.PNG, 100, output);
        // With recycle true the caller gives up src and must not draw or compress it again.
        if (recycle) {
            src.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches type against ShareEnum ordinals, so the codes follow the enum's declaration order
     * and change if its constants are reordered. A value that matches none of the five does
     * nothing and shows no toast.
     */
    public static void shareByType(int type ,String data){
        if (type ==  ShareEnum.WX_TEXT.ordinal()){
            WeChatShare.shareText(data);
        }else if (type ==  ShareEnum.WX_PICTURE.ordinal()) {
            WeChatShare.shareImage(data);
        }else if (type ==  ShareEnum.WX_WEB_URL.ordinal()){
            WeChatShare.shareWebpage(data);
        }else if (type == ShareEnum.WX_AUDIO.ordinal()){
            WeChatShare.shareMusic(data);
        }else if (type == ShareEnum.WX_MINI_PROGRAM.ordinal()){
            WeChatShare.shareMiniProgram(data);
        }
    }


    /**
     * Uses the same isHwqApp flag as the static initializer, so the webpage thumbnail matches the
     * app whose WeChat ID is registered.
     */
    public static int getIcon() {
        if (AppConfig.INSTANCE.isHwqApp()) {
            return R.mipmap.ic_launcher_hwq;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    /*******************微信分享结束************************/

}
