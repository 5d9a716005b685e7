/*
 * Crops a bitmap to a circle. A square canvas as big as the shorter side first gets an opaque
 * disc. The source is then drawn over it with SRC_IN, so only pixels inside the disc keep the
 * source colour and the rest stay transparent.
 */
package com.tt.travelandxiongan.crop.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Bitmap helpers for avatars.
 */
public class GraphicsUtil {

    /**
     * 圆形图片：取原图中间的正方形，圆外透明
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the source on the square; e.g. a 400x300 bitmap gives size 300
        // and offset (-50, 0), which cuts 50 px from each side.
        canvas.drawBitmap(bitmap, (size - width) / 2f, (size - height) / 2f, paint);
        return output;
    }
}
