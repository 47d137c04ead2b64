/*
 * Returns ANDROID_ID when the system has a non-empty one. Otherwise it returns a random UUID that
 * is kept in the "device" preferences, so later calls return the same value.
 */
package com.talveria.ecmohostore.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识
 */
public class DeviceUtils {

    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // 没有 ANDROID_ID 时用保存的 UUID
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("uuid", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // commit() writes synchronously, so the UUID is stored before it is returned and the
            // next call reads it back.
            sp.edit().putString("uuid", id).commit();
        }
        return id;
    }
}
