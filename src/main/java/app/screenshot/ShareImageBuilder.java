package app.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.Log;

public final class ShareImageBuilder {
    public static final Factory Companion = new Factory();
    public static int topMargin = 90;
    public static int sideMargin = 98;

    public ShareImageBuilder() {
    }

    /**
     * The canvas is always 800 px wide; a height of zero or less falls back to 800. eraseColor(-1)
     * fills it opaque white.
     */
    public final Bitmap createBackground(int height) {
        int realHeight = height <= 0 ? 800 : height;
        Bitmap bgBmp = Bitmap.createBitmap(800, realHeight, Bitmap.Config.ARGB_4444);
        bgBmp.eraseColor(-1);
        return bgBmp;
    }

    public final Bitmap concatShareBitmap(Bitmap captureBmp, Bitmap qrBmp) {
        if (captureBmp == null || captureBmp.isRecycled() || qrBmp.isRecycled()) {
            Log.w("ShareQRBitmapHelper", "_concatShareBmp(): return null cause bitmap has recycled.");
            return null;
        }
        float left = 0.0f;
        float top = 0.0f;
        // Wider captures shrink to 702 px (800 - 98) and sit 49 px from the left.
        if (captureBmp.getWidth() > 800) {
            Bitmap scaled = scaleToWidth(captureBmp, 800 - this.sideMargin, false);
            // scaleToWidth may return its input, so only a new copy replaces and recycles the
            // original.
            if (scaled != captureBmp) {
                captureBmp.recycle();
                captureBmp = scaled;
            }
            left = (float) (this.sideMargin / 2);
        } else if (captureBmp.getWidth() < 800) {
            // Narrower captures are centred: a 600-px capture gets left = 100.
            left = (float) ((800 - captureBmp.getWidth()) / 2);
        }

        Bitmap qrBmp10 = scaleToWidth(qrBmp, captureBmp.getWidth(), false);
        // A QR that already fits comes back as is and is drawn below, so only a scaled copy frees it.
        if (qrBmp10 != qrBmp) {
            qrBmp.recycle();
        }
        // Scaled captures start 45 px down, narrower ones use their side gap as top gap, exactly
        // 800-px ones start at 0.
        if (left != 0.0f) {
            if (left == ((float) (this.sideMargin / 2))) {
                top = (float) (this.topMargin / 2);
            } else {
                top = left;
            }
        }
        // topMargin (90), or twice a larger top gap, adds room around the stacked capture and QR.
        Bitmap shareBmp = createBackground(captureBmp.getHeight() + qrBmp10.getHeight() + (int) Math.max(this.topMargin, 2 * top));
        Canvas canvas = new Canvas(shareBmp);
        float right = left + ((float) captureBmp.getWidth());

        // Each white, softly shadowed rect is drawn before its bitmap so the bitmap covers it.
        Paint borderPaint = new Paint();
        borderPaint.setColor(-1);
        borderPaint.setShadowLayer(16.0f, 6.0f, 6.0f, Color.argb(30, 0, 0, 0));
        float bottom = top + ((float) captureBmp.getHeight());
        canvas.drawRect(left, top, right, bottom, borderPaint);

        canvas.drawBitmap(captureBmp, left, top, (Paint) null);
        float right2 = left + ((float) qrBmp10.getWidth());
        float bottom2 = bottom + ((float) qrBmp10.getHeight());
        canvas.drawRect(left, bottom, right2, bottom2, borderPaint);
        canvas.drawBitmap(qrBmp10, left, bottom, (Paint) null);
        return shareBmp;
    }

    public final Bitmap scaleToWidth(@NonNull Bitmap bitmap, int width, boolean filter) {
        // Returns the same object when it already fits, so callers compare before recycling.
        if (bitmap.getWidth() <= width) {
            return bitmap;
        }
        double scaleW = ((double) width) * 1.0d;
        double bitmapHeight = (double) bitmap.getHeight();
        Double.isNaN(bitmapHeight);
        double bitmapWidth = (double) bitmap.getWidth();
        Double.isNaN(bitmapWidth);
        Double.isNaN(((double) 0.5f));
        // Keep the aspect ratio, rounding the new height
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (((scaleW * 1.0d) * bitmapHeight) / bitmapWidth + ((double) 0.5f)), filter);
        return newBitmap;
    }

    public static final class Factory {
        public Factory() {
        }

        public final ShareImageBuilder newInstance() {
            return new ShareImageBuilder();
        }
    }
}
