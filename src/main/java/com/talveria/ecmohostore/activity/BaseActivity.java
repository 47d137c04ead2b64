/*
 * Base activity that keeps itself as a shared Context for subclasses and reads login fields from
 * the private "user" SharedPreferences file. Each getter returns an empty string when its key has
 * never been written, and the device id comes from DeviceUtils.
 */
package com.talveria.ecmohostore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talveria.ecmohostore.Utils.DeviceUtils;

public class BaseActivity extends Activity {

    public Context context;  // 提供统一的子类之间访问Context

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set here, so subclasses can use it only after calling super.onCreate; before
        // that it is null.
        context = this;
    }


    /**
     * 登录信息
     **/
    public String getLoginUserId() {
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        return share.getString("userId", "");
    }

    public String getToken() {
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        return share.getString("token", "");
    }
    public String getKey() {
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        return share.getString("key", "");
    }

    /*** 当前用户 **/
    public String getUserName() {
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        return share.getString("userName", "");
    }

    public String getId() {
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        return share.getString("Agent4_id", "");
    }

    /***
     *
	 * 设备
	 *
	 */
    public String getDevice() {
        // Uses context, so it works only once onCreate has run.
        return DeviceUtils.getUniqueId(context);
    }


}
