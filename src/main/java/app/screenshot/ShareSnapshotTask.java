/*
 * Decodes the image at the given path, appends the QR bitmap below it via ShareImageBuilder, and
 * sends the encoded original, the encoded share image and the path over the common method channel
 * as shareSnapShot.
 */
package app.screenshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

import app.flutter.channel.CommonMethodChannelManager;

public final class ShareSnapshotTask implements Runnable {
    private final String imagePath;

    public ShareSnapshotTask(String imagePath) {
        this.imagePath = imagePath;
    }

    public void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(this.imagePath);
        // Encoded first: concatShareBitmap recycles a capture wider than 800 px when it scales it.
        String originImage = ModuleInitializer.encodeBitmap(bitmap);
        Bitmap qrBitmap = ModuleInitializer.getQrBitmap();
        // Screenshot with the QR code appended below it
        Bitmap shareBitmap = ShareImageBuilder.Companion.newInstance().concatShareBitmap(bitmap, qrBitmap);
        Map<String, String> shareData = new HashMap<>();

        shareData.put("originImage", originImage);
        shareData.put("shareImage", ModuleInitializer.encodeBitmap(shareBitmap));
        shareData.put("originUrl", imagePath);
        CommonMethodChannelManager.Companion.getInstance().invokeMapMethod("shareSnapShot", shareData);

        // The map already holds encoded strings, so the bitmaps are released once the channel call
        // has been made.
        bitmap.recycle();
        qrBitmap.recycle();
        shareBitmap.recycle();

    }
}
