/*
 * Glide bitmap transformation that puts a solid-color border around loaded images by delegating to
 * BorderBitmapTransformer.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class BorderBitmapTransformation extends BitmapTransformation {
    private final static String ID = "com.valmelia.booking.lib.ui.view.BorderBitmapTransformation";
    /**
     * Identifies this transformation in Glide's disk cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private int color;

    public BorderBitmapTransformation(Context context, int color) {
        this.color = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BorderBitmapTransformer.transform(toTransform, color);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
    }
}
