/*
 * Checks that the manifest's launcher entry is LoginActivity and that the launched screen shows
 * the expected title, password hint and controls.
 */
package com.talveria.ecmohostore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talveria.ecmohostore.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void manifestLaunchesTheLoginScreenWithItsControls() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Shop.app().getPackageName());
        // get(0) takes the first match; the next assertion requires it to be LoginActivity.
        ResolveInfo info = Shop.app().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        Activity login = Shop.launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main);

        assertEquals("易恒云店", ((TextView) login.findViewById(R.id.titleName)).getText().toString());
        assertEquals("请输入登录密码", ((EditText) login.findViewById(R.id.loginPwd)).getHint().toString());
        // The login button starts out disabled, because both fields are empty at launch.
        assertFalse(((Button) login.findViewById(R.id.goToLogin)).isEnabled());
        // These five controls are only checked for presence, not for their state.
        for (int id : new int[]{R.id.loginAct, R.id.qh_smsOrPhone, R.id.goToPwd, R.id.goToRegister, R.id.goToWxLogin}) {
            assertNotNull(login.findViewById(id));
        }
    }
}
