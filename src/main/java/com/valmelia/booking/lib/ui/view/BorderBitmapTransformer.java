/*
 * Draws a fixed 2-pixel colored frame around a bitmap, either given directly or taken from a
 * drawable resource.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

/**
 * Utility class to simplify border drawing over drawable resources
 */
public class BorderBitmapTransformer {

    /**
     * The canvas is filled with the color, and the source is drawn at (2, 2), leaving a 2-pixel
     * band on each side; for example 100x50 becomes 104x54. ARGB_4444 stores only 4 bits per
     * channel, so colors lose depth. A null source gives null.
     */
    public static Bitmap transform(Bitmap source, @ColorInt int color) {
        if (source == null) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(source.getWidth() + 4 /*PADDING_LEFT + PADDING_RIGHT*/,
                source.getHeight() + 4 /*PADDING_TOP + PADDING_BOTTOM*/,
                Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(output);
        canvas.drawColor(color);

        canvas.drawBitmap(source, 2 /*PADDING_LEFT*/, 2 /*PADDING_TOP*/, null);

        return output;
    }

    /**
     * Returns null when the resource is not a BitmapDrawable, or when its bitmap is missing or
     * recycled.
     */
    public static Bitmap transform(Context context, int drawableId, @ColorInt int color) {
        Drawable source = ContextCompat.getDrawable(context, drawableId);

        if (source instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) source).getBitmap();

            if (bitmap != null && !bitmap.isRecycled()) {
                return transform(bitmap, color);
            }
        }

        return null;
    }


}
