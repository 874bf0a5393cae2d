package com.android.jalnoren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shrinks picked pictures before they are shown and uploaded: a picture is decoded at a reduced
 * size so its longer side is at most MAX_SIDE pixels, and a bitmap is turned into PNG bytes.
 */
public class CompressBitmapUtils {

    /** Longest side, in pixels, of a decoded picture. */
    private static final int MAX_SIDE = 800;

    /**
     * Decodes the picture behind the uri, sampled down by a power of two until its longer side is
     * at most MAX_SIDE; e.g. a 3000x4000 photo is sampled by 8 and decodes at 375x500.
     */
    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: this fills outWidth and outHeight and decodes no pixels.
        options.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            // This consumes the stream, which is why the uri is opened a second time for the real
            // decode.
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            if (input != null) input.close();
        }
        int sample = 1;
        // If the bounds pass failed, both sizes are -1, the loop never runs and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        input = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            if (input != null) input.close();
        }
    }

    /** The bitmap as PNG bytes, the format the "png@" upload strings carry. */
    public static byte[] getImageByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is ignored for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
