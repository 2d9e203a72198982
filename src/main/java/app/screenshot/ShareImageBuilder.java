/*
 * Builds a share image that places a screenshot capture above a QR bitmap on an 800-px-wide white
 * canvas, each drawn over a white rectangle with a soft shadow. concatShareBitmap centres or
 * shrinks the capture, shrinks the QR to the capture's width with scaleToWidth, sizes the canvas
 * through createBackground, and recycles source bitmaps that scaled copies replaced. The static
 * margins are shared by every instance.
 */
package app.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.Log;

public final class ShareImageBuilder {
    /**
     * Shared factory, and newInstance returns a new builder on each call.
     */
    public static final Factory Companion = new Factory();
    public static int topMargin = 90;
    public static int sideMargin = 98;

    public ShareImageBuilder() {
    }

    /**
     * The canvas is always 800 px wide; a height of zero or less falls back to 800. It is filled
     * opaque white.
     */
    public final Bitmap createBackground(int height) {
        int realHeight = height <= 0 ? 800 : height;
        // ARGB_4444 uses half the memory of ARGB_8888 at lower colour precision.
        Bitmap bgBmp = Bitmap.createBitmap(800, realHeight, Bitmap.Config.ARGB_4444);
        bgBmp.eraseColor(Color.WHITE);
        return bgBmp;
    }

    public final Bitmap concatShareBitmap(Bitmap captureBmp, Bitmap qrBmp) {
        if (captureBmp == null || captureBmp.isRecycled() || qrBmp.isRecycled()) {
            Log.w("ShareQRBitmapHelper", "_concatShareBmp(): return null cause bitmap has recycled.");
            return null;
        }
        float left = 0.0f;
        float top = 0.0f;
        // For example, a 1080-px capture is shrunk to 702 px and placed at left 49, top 45; a
        // 600-px capture keeps its size at left 100, top 100; an 800-px one sits at 0, 0.
        if (captureBmp.getWidth() > 800) {
            Bitmap scaled = scaleToWidth(captureBmp, 800 - sideMargin, false);
            if (scaled != captureBmp) {
                captureBmp.recycle();
                captureBmp = scaled;
            }
            left = (float) (sideMargin / 2);
        } else if (captureBmp.getWidth() < 800) {
            left = (float) ((800 - captureBmp.getWidth()) / 2);
        }

        Bitmap scaledQrBmp = scaleToWidth(qrBmp, captureBmp.getWidth(), false);
        // A QR that already fits comes back as is and is drawn below, so only a scaled copy frees it.
        if (scaledQrBmp != qrBmp) {
            qrBmp.recycle();
        }
        if (left != 0.0f) {
            // The check compares values, so a 702-px capture, centred at 49, also gets top 45.
            if (left == (float) (sideMargin / 2)) {
                top = (float) (topMargin / 2);
            } else {
                top = left;
            }
        }
        // topMargin (90), or twice a larger top gap, adds room around the stacked capture and QR.
        Bitmap shareBmp = createBackground(captureBmp.getHeight() + scaledQrBmp.getHeight() + (int) Math.max(topMargin, 2 * top));
        Canvas canvas = new Canvas(shareBmp);
        float right = left + captureBmp.getWidth();

        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(16.0f, 6.0f, 6.0f, Color.argb(30, 0, 0, 0));
        float bottom = top + captureBmp.getHeight();
        // Drawn before the bitmap so that only the shadow shows around it.
        canvas.drawRect(left, top, right, bottom, borderPaint);

        canvas.drawBitmap(captureBmp, left, top, null);
        float qrRight = left + scaledQrBmp.getWidth();
        float qrBottom = bottom + scaledQrBmp.getHeight();
        canvas.drawRect(left, bottom, qrRight, qrBottom, borderPaint);
        canvas.drawBitmap(scaledQrBmp, left, bottom, null);
        return shareBmp;
    }

    public final Bitmap scaleToWidth(@NonNull Bitmap bitmap, int width, boolean filter) {
        // Returns the same instance when no shrink is needed, and callers compare references to
        // decide what to recycle.
        if (bitmap.getWidth() <= width) {
            return bitmap;
        }
        double bitmapHeight = bitmap.getHeight();
        double bitmapWidth = bitmap.getWidth();
        // Keep the aspect ratio, rounding the new height
        return Bitmap.createScaledBitmap(bitmap, width, (int) (width * bitmapHeight / bitmapWidth + 0.5), filter);
    }

    public static final class Factory {
        public Factory() {
        }

        public final ShareImageBuilder newInstance() {
            return new ShareImageBuilder();
        }
    }
}
