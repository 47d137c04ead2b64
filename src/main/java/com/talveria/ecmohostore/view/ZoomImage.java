/*
 * Shrinks a bitmap until its JPEG size at quality 85 is at most maxSizeKB, keeping the aspect
 * ratio.
 */
package com.talveria.ecmohostore.view;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 按大小缩小图片(分享缩略图)
 */
public class ZoomImage {

    public static Bitmap getZoomImage(Bitmap bitmap, double maxSizeKB) {
        double sizeKB = jpegSizeKB(bitmap);
        // 按面积比例缩小, 直到不超过 maxSizeKB
        while (sizeKB > maxSizeKB && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            // Size tracks area, so each side is divided by the square root of the size ratio. A
            // 400 by 400 image at 60 KB with a 15 KB limit gives a scale of 2, so it becomes 200
            // by 200.
            double scale = Math.sqrt(sizeKB / maxSizeKB);
            int w = Math.max(1, (int) (bitmap.getWidth() / scale));
            // Each side is kept at least 1 pixel, and the loop stops at 1 pixel even if the size
            // is still over the limit.
            int h = Math.max(1, (int) (bitmap.getHeight() / scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            sizeKB = jpegSizeKB(bitmap);
        }
        return bitmap;
    }

    private static double jpegSizeKB(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.size() / 1024.0;
    }
}
