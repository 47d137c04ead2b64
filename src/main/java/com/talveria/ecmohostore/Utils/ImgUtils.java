/*
 * Writes the bitmap as a JPEG at quality 100 into the public Pictures folder and asks the media
 * scanner to index it. Returns true only when the compress call reports success and no exception
 * is thrown.
 */
package com.talveria.ecmohostore.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存图片到相册
 */
public class ImgUtils {

    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The name is the current time in milliseconds, for example 1700000000000.jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean ok;
            // The finally block closes the stream even when compress or flush throws.
            try {
                ok = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // A failed compress returns false without the scan broadcast; the partly written file
            // stays on disk.
            if (!ok) {
                return false;
            }
            // 通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
