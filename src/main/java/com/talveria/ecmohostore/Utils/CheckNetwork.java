/*
 * Maps the active network to a code: 0 for none or not connected, 1 for WIFI, 2 for mobile and 3
 * for any other type.
 */
package com.talveria.ecmohostore.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class CheckNetwork {

    /**
     * 0 无网络, 1 WIFI, 2 移动网络, 3 其他
     */
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // For example, an active, connected Ethernet link falls into default and returns 3.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }
}
