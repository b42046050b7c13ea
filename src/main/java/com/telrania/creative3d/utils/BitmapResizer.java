package com.telrania.creative3d.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes an image file scaled down (never up) to fit within given bounds, keeping its aspect ratio. */
public class BitmapResizer {

    /** The decoded image fitting maxWidth x maxHeight, or null when the file can't be decoded. */
    public Bitmap resizeBitmap(String path, int maxWidth, int maxHeight) {
        maxWidth = Math.max(1, maxWidth);
        maxHeight = Math.max(1, maxHeight);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        int sample = 1;
        while (o.outWidth / (sample * 2) >= maxWidth && o.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) return null;
        float scale = Math.min(1f, Math.min(maxWidth / (float) b.getWidth(), maxHeight / (float) b.getHeight()));
        if (scale >= 1f) return b;
        int w = Math.max(1, Math.round(b.getWidth() * scale)), h = Math.max(1, Math.round(b.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(b, w, h, true);
        if (scaled != b) b.recycle();
        return scaled;
    }
}
