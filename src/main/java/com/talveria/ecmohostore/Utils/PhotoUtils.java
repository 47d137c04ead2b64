/*
 * Starts the system picker for any image type; the choice comes back in the activity's
 * onActivityResult under requestCode.
 */
package com.talveria.ecmohostore.Utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 相册选图
 */
public class PhotoUtils {

    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
