package com.miui.euicc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image the user picked, downsampled to about the size the caller needs.
 */
public final class ImageUtils {
    private static final String TAG = "Euicc-ImageUtils";

    private ImageUtils() {
    }

    /**
     * Halves the image while both sides stay at least reqWidth and reqHeight, e.g. a 4000x3000
     * photo asked for at 500x500 is decoded at 1000x750. Returns null when the image cannot be
     * read or decoded.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            LogUtil.error(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            LogUtil.error(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }
}
