/*
 * Detects screenshots by watching MediaStore's image tables and turns them into shareable images.
 * init registers one MediaObserver per table on the main looper. Each change runs checkNewest,
 * which queries the newest row and passes a fresh screenshot path to the listener.
 * handleScreenshot queues ShareSnapshotTask work on one background thread, and getQrBitmap and
 * encodeBitmap are static bitmap helpers. lastPath is shared by both observers, which touch it
 * only from the main thread.
 */
package app.screenshot;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zenvivo.tellus.R;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.lib.common.AppHolder;

/**
 * Watches MediaStore for new screenshots and hands their paths to its ScreenshotListener
 * (ScreenshotCallback), which shares them through handleScreenshot.
 */
public final class ModuleInitializer {
    private static final String TAG = "ModuleInitializer";
    /**
     * Only images added at most this many seconds ago count as a new screenshot.
     */
    private static final long MAX_AGE_SECONDS = 10L;
    /**
     * Matched as substrings of the lower-cased folder and file name, so both "Screenshot_1.png"
     * and "screencapture/img.jpg" count.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screencap", "截屏"};
    /**
     * Only the file path and the time it was added, in seconds, are read.
     */
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};
    /**
     * One worker thread, so screenshots are processed one at a time in the order they were handed
     * over.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ScreenshotListener listener;
    /**
     * Holds the last reported path; only the report just before is remembered.
     */
    private String lastPath;

    public interface ScreenshotListener {
        void onScreenshot(String screenshotPath);
    }

    public static ModuleInitializer newInstance() {
        return new ModuleInitializer();
    }

    /**
     * Registers observers on the internal and external image tables; their changes are checked
     * on the main thread.
     */
    public void init(Application application) {
        // Set before any observer exists, so every onChange finds a listener.
        listener = new ScreenshotCallback(this);
        ContentResolver resolver = application.getContentResolver();
        // Observers deliver onChange on this handler's thread, which keeps checkNewest and
        // lastPath on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // notifyForDescendants true also catches changes to individual image rows under the table
        // URI.
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true,
                new MediaObserver(resolver, MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler));
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new MediaObserver(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler));
    }

    /**
     * Reads the newest image of the table; a fresh one whose path names a screenshot, and that
     * was not reported just before (MediaStore notifies several times per file), goes to the
     * listener.
     */
    void checkNewest(ContentResolver resolver, Uri contentUri) {
        // Sorted newest first, so moveToFirst lands on the latest added image; try-with-resources
        // closes the cursor on every path out.
        try (Cursor cursor = resolver.query(contentUri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            // Both sides are in seconds: an image added at 1000 with the clock at 1008 has age 8,
            // which is within the 10-second limit.
            long age = System.currentTimeMillis() / 1000 - dateAdded;
            // isScreenshotPath runs first and rejects a null or empty path, so path.equals is
            // never called on null.
            if (isScreenshotPath(path) && age <= MAX_AGE_SECONDS && !path.equals(lastPath)) {
                lastPath = path;
                listener.onScreenshot(path);
            }
        } catch (RuntimeException e) {
            // e.g. no permission to read the image table
            Log.e(TAG, "checkNewest: " + e);
        }
    }

    private static boolean isScreenshotPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only the folder and file name count, e.g. "Screenshots/Screenshot_1.png"
        int cut = path.lastIndexOf('/', path.lastIndexOf('/') - 1);
        // Locale.ROOT keeps lower-casing independent of the device language.
        String lower = path.substring(cut + 1).toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the share image of the screenshot at path off the main thread; failures (e.g. a
     * file that is no image) are logged and nothing is shared.
     */
    public static void handleScreenshot(final String path) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The task runs synchronously on the worker thread, so the next queued
                    // screenshot waits until it is done.
                    new ShareSnapshotTask(path).run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "handleScreenshot: " + path + " " + e);
                }
            }
        });
    }

    /**
     * The app's QR code image, appended below shared screenshots.
     */
    public static Bitmap getQrBitmap() {
        // Decodes the resource again on each call; nothing is cached.
        return BitmapFactory.decodeResource(AppHolder.getApplication().getResources(), R.drawable.share_qr_code);
    }

    /**
     * Base64 (no line breaks) of the bitmap as PNG.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * An inner, non-static class that calls the enclosing instance's checkNewest, so both
     * observers share one lastPath and one listener.
     */
    private final class MediaObserver extends ContentObserver {
        private final ContentResolver resolver;
        private final Uri contentUri;

        MediaObserver(ContentResolver resolver, Uri contentUri, Handler handler) {
            super(handler);
            this.resolver = resolver;
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            // selfChange is ignored; any change to the table triggers a fresh query of its newest
            // row.
            checkNewest(resolver, contentUri);
        }
    }
}
