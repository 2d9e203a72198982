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
        // concatShareBitmap recycles this bitmap itself, so it must not be reused after that call.
        Bitmap bitmap3 = ModuleInitializer.getQrBitmap();
        // Screenshot with the QR code appended below it
        Bitmap shareBitmap = ShareImageBuilder.Companion.newInstance().concatShareBitmap(bitmap, bitmap3);
        // Holds the untouched screenshot, the screenshot with the QR appended, and the source file
        // path.
        Map m = new HashMap();

        m.put("originImage", originImage);
        m.put("shareImage", ModuleInitializer.encodeBitmap(shareBitmap));
        m.put("originUrl", imagePath);
        CommonMethodChannelManager.Companion.getInstance().invokeMapMethod("shareSnapShot", m);

        // These recycle() calls come after the encodes and the channel call above.
        bitmap.recycle();
        bitmap3.recycle();
        shareBitmap.recycle();

    }
}
