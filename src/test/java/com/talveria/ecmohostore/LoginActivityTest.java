/*
 * Tests LoginActivity under Robolectric: password and SMS login against Shop.SERVER, the form
 * controls, the register and forgot-password pages, double-back exit, input checks and the offline
 * case. Each test begins with an activity built in open(). tap() clicks a view, runs the pending
 * main-looper work and returns the newest toast text.
 */
package com.talveria.ecmohostore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveria.ecmohostore.activity.LoginActivity;
import com.talveria.ecmohostore.activity.MyMicroShopActivity;
import com.talveria.ecmohostore.okhttp.APIWebsite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;
    private EditText act;
    private EditText pwd;

    @Before
    public void open() {
        Shop.SERVER.baseUrl();
        login = Shop.launch(LoginActivity.class, new Intent(Shop.app(), LoginActivity.class));
        act = login.findViewById(R.id.loginAct);
        pwd = login.findViewById(R.id.loginPwd);
    }

    /**
     * The latest toast may be left over from an earlier tap, so loops call ShadowToast.reset()
     * before each tap; otherwise an old matching toast would pass the assertion.
     */
    private String tap(int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return login.findViewById(id).getVisibility();
    }

    /**
     * Either kind of successful login must start MyMicroShopActivity with sign 3 and finish the
     * login screen.
     */
    private void loggedInWithSign3() {
        Intent next = Shop.nextStarted();
        assertEquals(MyMicroShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("sign", 0));
        assertTrue(login.isFinishing());
    }

    /**
     * Returns the drawable resource the background was created from; the tests use it to tell
     * btn_gray from btn_gules.
     */
    private int bg(int id) {
        return shadowOf(login.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void passwordLoginSavesTheUserThatBaseActivityReads() {
        act.setText("zhangsan");
        pwd.setText("zs123456");
        tap(R.id.goToLogin);
        Shop.untilToast("登录成功");
        loggedInWithSign3();
        SharedPreferences user = Shop.app().getSharedPreferences("user", 0);
        // The saved key must be 32 characters long, and the activity getters must return the same
        // values the preferences hold, here user 1001 and agent 21.
        assertEquals(32, user.getString("key", "").length());
        assertEquals(user.getString("key", null), login.getKey());
        assertEquals("1001", login.getLoginUserId());
        assertEquals("zhangsan", login.getUserName());
        assertEquals("21", login.getId());
        assertEquals("1001", user.getString("userId", null));
        assertEquals("21", user.getString("Agent4_id", null));
    }

    @Test
    public void smsCodeLoginWithTheSentCode() {
        tap(R.id.qh_smsOrPhone);
        assertEquals("账号密码登录  >", text(R.id.qh_smsOrPhone));
        assertEquals("动态密码:", text(R.id.tv_login_pwd));
        assertEquals("请输入验证码", pwd.getHint().toString());
        assertEquals(View.GONE, shown(R.id.goToPwd));
        assertEquals(View.GONE, shown(R.id.pwd_look));
        assertEquals(View.VISIBLE, shown(R.id.tv_getCode));

        act.setText("13900139002");
        tap(R.id.tv_getCode);
        Shop.untilToast("短信已发送");
        // After a send, the button shows a 60-second countdown, and the second tap below falls
        // inside it.
        assertEquals("60秒重新获取", text(R.id.tv_getCode));
        String code = Shop.SERVER.lastSms("13900139002");
        tap(R.id.tv_getCode);
        // Idling 61 seconds of main-looper time runs the whole countdown, after which the button
        // offers to resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(R.id.tv_getCode));

        pwd.setText(code);
        tap(R.id.goToLogin);
        Shop.untilToast("登录成功");
        loggedInWithSign3();
        // The last SMS for this number is still the first code, which proves the tap during the
        // countdown sent nothing.
        assertEquals(code, Shop.SERVER.lastSms("13900139002"));
        assertEquals("1002", login.getLoginUserId());
    }

    @Test
    public void formControls() {
        int gray = R.drawable.btn_gray, red = R.drawable.btn_gules;
        // A filled account alone shows its delete icon but keeps login disabled; the button turns
        // red and enabled only once the password also has text.
        act.setText("zhangsan");
        assertEquals(View.VISIBLE, shown(R.id.deleteAct));
        assertFalse(login.findViewById(R.id.goToLogin).isEnabled());
        pwd.setText("x");
        assertEquals(red, bg(R.id.goToLogin));
        assertTrue(login.findViewById(R.id.goToLogin).isEnabled());
        assertEquals(View.VISIBLE, shown(R.id.deletePwd));

        // The eye icon switches the password between plain and masked text and swaps between
        // yes_look and no_look.
        tap(R.id.pwd_look);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        ImageView eye = login.findViewById(R.id.pwd_look);
        assertEquals(R.mipmap.yes_look, shadowOf(eye.getDrawable()).getCreatedFromResId());
        tap(R.id.pwd_look);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.no_look, shadowOf(eye.getDrawable()).getCreatedFromResId());

        // Clearing the password hides its delete icon and turns the button gray and disabled
        // again, although the account is still filled.
        tap(R.id.deletePwd);
        assertEquals("", pwd.getText().toString());
        assertEquals(View.GONE, shown(R.id.deletePwd));
        assertEquals(gray, bg(R.id.goToLogin));
        assertFalse(login.findViewById(R.id.goToLogin).isEnabled());
        tap(R.id.deleteAct);
        assertEquals("", act.getText().toString());
        assertEquals(View.GONE, shown(R.id.deleteAct));

        // Switching to SMS mode, typing a code and switching back clears the field and restores
        // the password-mode labels, hint and buttons.
        tap(R.id.qh_smsOrPhone);
        pwd.setText("123456");
        tap(R.id.qh_smsOrPhone);
        assertEquals("", pwd.getText().toString());
        assertEquals("手机短信登录  >", text(R.id.qh_smsOrPhone));
        assertEquals("登录密码:", text(R.id.tv_login_pwd));
        assertEquals("请输入登录密码", pwd.getHint().toString());
        assertEquals(View.VISIBLE, shown(R.id.goToPwd));
        assertEquals(View.GONE, shown(R.id.tv_getCode));
    }

    @Test
    public void registerAndForgotPasswordOpenTheirPages() {
        tap(R.id.goToRegister);
        Intent next = Shop.nextStarted();
        assertEquals(1, next.getIntExtra("sign", 0));
        assertEquals(APIWebsite.RegisterAPI, next.getStringExtra("url"));
        assertTrue(login.isFinishing());
        // The register tap finishes the first activity, so open() builds a fresh one. Register
        // uses sign 1 and forgot-password uses sign 2, each with its own URL.
        open();
        tap(R.id.goToPwd);
        next = Shop.nextStarted();
        assertEquals(MyMicroShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("sign", 0));
        assertEquals(APIWebsite.forgetPwdAPI, next.getStringExtra("url"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(Shop.exits(() -> login.dispatchKeyEvent(back)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // onKeyDown reads the real System.currentTimeMillis
        ShadowToast.reset();
        // More than two seconds have passed, so this press counts as a first press again; the next
        // one, right after it, exits.
        assertFalse(Shop.exits(() -> login.dispatchKeyEvent(back)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(Shop.exits(() -> login.dispatchKeyEvent(back)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeRequestNeedsAValidPhone() {
        tap(R.id.qh_smsOrPhone);
        assertEquals("请输入手机号码", tap(R.id.tv_getCode));
        // A 12-digit number and one containing a letter are both rejected, and the button label
        // stays the same, so no countdown starts.
        for (String phone : new String[]{"138001380011", "1380013800a"}) {
            act.setText(phone);
            ShadowToast.reset();
            assertEquals("请输入正确的手机号", tap(R.id.tv_getCode));
            assertEquals("获取验证码", text(R.id.tv_getCode));
        }
    }

    @Test
    public void loginRefusesBlankInputWrongPasswordAndWrongCode() {
        act.setText("  ");
        pwd.setText(" ");
        assertEquals("信息不能为空", tap(R.id.goToLogin));
        act.setText("zhangsan");
        pwd.setText("wrong");
        tap(R.id.goToLogin);
        Shop.untilToast("密码错误");
        tap(R.id.qh_smsOrPhone);
        act.setText("13800138001");
        tap(R.id.tv_getCode);
        Shop.untilToast("短信已发送");
        // 12345 is not the code the server sent, so this login fails: no screen is started and the
        // login activity stays open.
        pwd.setText("12345");
        tap(R.id.goToLogin);
        Shop.untilToast("验证码错误");
        assertNull(Shop.nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void withoutNetworkOnlyAToast() {
        // With the network off, register and forgot-password show only the connection toast and
        // open nothing.
        Shop.networkOff();
        for (int id : new int[]{R.id.goToRegister, R.id.goToPwd}) {
            ShadowToast.reset();
            assertEquals("网络连接异常", tap(id));
        }
        assertNull(Shop.nextStarted());
        assertFalse(login.isFinishing());
    }
}
