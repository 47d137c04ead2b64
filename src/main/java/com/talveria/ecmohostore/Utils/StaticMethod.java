/*
 * Small shared helpers: a short toast, one shared loading dialog, button styling, a digits-only
 * check and error logging. The dialog lives in a static field; startUp replaces it and Close
 * dismisses it.
 */
package com.talveria.ecmohostore.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

/**
 * 常用静态方法
 */
public class StaticMethod {

    /**
     * Only one loading dialog exists at a time; it holds the Context it was created with until
     * Close clears it.
     */
    private static ProgressDialog dialog; // 加载框

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // 显示加载框
    public static void startUp(Context context) {
        // Closing first dismisses any dialog still shown from an earlier startUp.
        Close();
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        // The dialog cannot be dismissed by the back key, so the code must call Close().
        dialog.setCancelable(false);
        dialog.show();
    }

    // 关闭加载框
    public static void Close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void btn(Button button, int backgroundRes, boolean enabled) {
        button.setBackgroundResource(backgroundRes);
        button.setEnabled(enabled);
    }

    // 是否全为数字
    public static boolean isNumeric(String str) {
        // At least one digit is required: "123" is true, while "", "12a" and null are false.
        return str != null && str.matches("[0-9]+");
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, msg);
    }
}
