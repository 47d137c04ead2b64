/*
 * Login screen with two modes: account plus password, or phone plus SMS code. One link flips Type
 * and isLogin together and relabels the shared second field. A TextWatcher on both fields enables
 * the login button only while both hold text. The click sends the request through goLogin or
 * goSmsLogin, chosen by Type; their callbacks save the user with PreservationUser and open
 * MyMicroShopActivity with sign 3. Requesting a code starts a 60-second CountDownTimer whose
 * countdownRunning flag blocks repeat requests. Back must be pressed twice within two seconds
 * to exit.
 */
package com.talveria.ecmohostore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talveria.ecmohostore.R;
import com.talveria.ecmohostore.RequestData.LoginGetData;
import com.talveria.ecmohostore.RequestData.LoginSmsData;
import com.talveria.ecmohostore.RequestData.PhoneCodeData;
import com.talveria.ecmohostore.Utils.CheckNetwork;
import com.talveria.ecmohostore.entity.UserDataEntity;
import com.talveria.ecmohostore.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import static com.talveria.ecmohostore.Utils.StaticMethod.Close;
import static com.talveria.ecmohostore.Utils.StaticMethod.btn;
import static com.talveria.ecmohostore.Utils.StaticMethod.isNumeric;
import static com.talveria.ecmohostore.Utils.StaticMethod.showToast;
import static com.talveria.ecmohostore.Utils.StaticMethod.startUp;
import static com.talveria.ecmohostore.okhttp.APIWebsite.RegisterAPI;
import static com.talveria.ecmohostore.okhttp.APIWebsite.forgetPwdAPI;

public class LoginActivity extends BaseActivity {
    /**
     * Login mode read by the login click: 0 sends password login through goLogin, 1 sends SMS-code
     * login through goSmsLogin; the mode toggle keeps it in step with isLogin.
     */
    private int Type = 0;
    private EditText loginAct;
    private EditText loginPwd;
    private Button goToLogin;
    /**
     * True while the password is shown as plain text; the pwd_look icon toggles it.
     */
    private boolean look = false;
    /**
     * True while in SMS-code mode; the toggle reads it to decide which way to switch, so it must
     * always change together with Type.
     */
    private boolean isLogin = false;
    // 记录上次点击返回键的系统时间
    private long exitTime = 0;
    // countdownRunning 标记是否执行了获取验证码
    boolean countdownRunning;

    /**
     * Created and registered in onCreate, then handed to WXEntryActivity.loginWeixin by the
     * third-party login button.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // createWXAPI and registerApp get the same app id string and both run before initListener,
        // so api is ready before its button can be clicked.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        // Order matters: initView assigns loginAct, loginPwd and goToLogin, and the listeners
        // installed by initListener use those fields.
        initView();
        initData();
        initListener();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        findViewById(R.id.titleBack).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleName)).setText("易恒云店");


        loginAct = findViewById(R.id.loginAct);
        loginPwd = findViewById(R.id.loginPwd);
        goToLogin = findViewById(R.id.goToLogin);
        // One watcher instance serves both fields, because its logic reads both fields' current
        // text rather than the changed CharSequence.
        textChange tc = new textChange();
        loginAct.addTextChangedListener(tc);
        loginPwd.addTextChangedListener(tc);
    }

    private void initData() {

    }

    private void initListener() {

        findViewById(R.id.goToWxLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXEntryActivity.loginWeixin(LoginActivity.this, api);
            }
        });

        // 在短信登录 与 密码 之间的切换
        findViewById(R.id.qh_smsOrPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches clear the shared field, because a password and an SMS code use the
                // same EditText. Clearing it also fires textChange, which disables the login
                // button until new input arrives.
                if (isLogin) {
                    Type = 0;
                    loginPwd.setText("");
                    ((TextView) findViewById(R.id.qh_smsOrPhone)).setText("手机短信登录  >");
                    ((TextView) findViewById(R.id.tv_login_pwd)).setText("登录密码:");
                    loginPwd.setHint("请输入登录密码");
                    findViewById(R.id.goToPwd).setVisibility(View.VISIBLE);
                    findViewById(R.id.pwd_look).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_getCode).setVisibility(View.GONE);
                    isLogin = false;
                } else {
                    Type = 1;
                    loginPwd.setText("");
                    ((TextView) findViewById(R.id.qh_smsOrPhone)).setText("账号密码登录  >");
                    ((TextView) findViewById(R.id.tv_login_pwd)).setText("动态密码:");
                    loginPwd.setHint("请输入验证码");
                    findViewById(R.id.goToPwd).setVisibility(View.GONE);
                    findViewById(R.id.pwd_look).setVisibility(View.GONE);
                    findViewById(R.id.tv_getCode).setVisibility(View.VISIBLE);
                    isLogin = true;
                }
            }
        });

        // 获取短信验证码
        findViewById(R.id.tv_getCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while countdownRunning is set by the countdown's ticks,
                // which limits requests to one per countdown.
                if (!countdownRunning) {
                    String phone = loginAct.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast(context, "请输入手机号码");
                    } else {
                        // Rejects input longer than 11 characters or failing isNumeric; for
                        // example, a 12-digit input is refused here and no code is requested.
                        if (phone.length() > 11 || !isNumeric(phone)) {
                            showToast(context, "请输入正确的手机号");
                        } else {
                            // The timer starts before the request returns, so the code button
                            // stays locked for the full countdown whatever the send result is.
                            downTimer.start();
                            getPhoneCode(phone, "2");
                        }
                    }
                }
            }
        });

        findViewById(R.id.pwd_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alternates between HideReturnsTransformationMethod (plain text) and
                // PasswordTransformationMethod (masked) and swaps the eye icon to match look.
                if (!look) {
                    ((ImageView) findViewById(R.id.pwd_look)).setImageResource(R.mipmap.yes_look);
                    loginPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    look = true;
                } else {
                    ((ImageView) findViewById(R.id.pwd_look)).setImageResource(R.mipmap.no_look);
                    loginPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    look = false;
                }

            }
        });

        findViewById(R.id.deleteAct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAct.setText("");
            }
        });

        findViewById(R.id.deletePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginPwd.setText("");
            }
        });

        findViewById(R.id.goToPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A getAPNType result of 0 is treated as no connection, so only a toast is shown
                // and no page opens.
                if (CheckNetwork.getAPNType(context) == 0) {
                    showToast(context, "网络连接异常");
                } else {
                    // sign 2 plus the forgetPwdAPI URL select the page MyMicroShopActivity shows;
                    // finish removes this login screen so it is not left underneath.
                    Intent intent = new Intent(LoginActivity.this, MyMicroShopActivity.class);
                    intent.putExtra("sign", 2);
                    intent.putExtra("url", forgetPwdAPI);
                    startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.goToRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckNetwork.getAPNType(context) == 0) {
                    showToast(context, "网络连接异常");
                } else {
                    // Same pattern as forgot-password, but with sign 1 and RegisterAPI.
                    Intent intent = new Intent(LoginActivity.this, MyMicroShopActivity.class);
                    intent.putExtra("sign", 1);
                    intent.putExtra("url", RegisterAPI);
                    startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.goToLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckNetwork.getAPNType(context) == 0) {
                    showToast(context, "网络连接异常");
                } else {
                    // The button is greyed and disabled through btn before validation, so a second
                    // tap is blocked while a request runs. A refused login enables it again, and
                    // so does textChange after an edit to either field.
                    btn(goToLogin, R.drawable.btn_gray, false);
                    String act = loginAct.getText().toString().trim();
                    String pwdOrCode = loginPwd.getText().toString().trim();
                    // The empty check runs after trim, so input of only spaces counts as empty.
                    if (TextUtils.isEmpty(act) || TextUtils.isEmpty(pwdOrCode)) {
                        showToast(context, "信息不能为空");
                    } else {
                        // The toggle only ever sets 0 or 1, so these two branches cover every
                        // mode.
                        if (Type == 0) {
                            goLogin(act, pwdOrCode);
                        } else if (Type == 1) {
                            goSmsLogin(act, pwdOrCode);
                        }
                    }
                }
            }
        });

    }

    /**
     * 60-second countdown ticking every second. onTick shows the whole seconds left, so 45,300 ms
     * remaining displays 45. onFinish clears countdownRunning and offers a resend.
     */
    private CountDownTimer downTimer = new CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // The flag is set on every tick rather than at start, so it becomes true with the
            // first tick after downTimer.start.
            countdownRunning = true;
            ((TextView) findViewById(R.id.tv_getCode)).setText((millisUntilFinished / 1000) + "秒重新获取");
        }

        @Override
        public void onFinish() {
            countdownRunning = false;
            ((TextView) findViewById(R.id.tv_getCode)).setText("重新发送");
        }
    };

    private void goLogin(String act, String pwd) {
        // startUp is paired with the Close call in the callback, which runs on every outcome,
        // success or failure.
        startUp(LoginActivity.this);
        LoginGetData.getLoginData(act, pwd, new LoginGetData.LoginData() {
            @Override
            public void onResult(String status, String message, UserDataEntity entity) {
                // Only status "200" counts as success. Any other status shows the server message,
                // and entity is used only on success.
                if (!status.equals("200")) {
                    showToast(context, message);
                    btn(goToLogin, R.drawable.btn_gules, true);
                } else {
                    if (status.equals("200")) {
                        showToast(context, "登录成功");
                        // The user is stored before MyMicroShopActivity is started with sign 3 and
                        // this screen is finished.
                        PreservationUser(entity);
                        Intent intent = new Intent(LoginActivity.this, MyMicroShopActivity.class);
                        intent.putExtra("sign", 3);
                        startActivity(intent);
                        finish();
                    }
                }
                Close();
            }
        });
    }

    private void goSmsLogin(String act, String code) {
        // Mirrors goLogin but sends the SMS code through LoginSmsData; the success and failure
        // handling is identical.
        startUp(LoginActivity.this);
        LoginSmsData.getLoginData(act, code, new LoginSmsData.LoginData() {
            @Override
            public void onResult(String status, String message, UserDataEntity entity) {
                if (!status.equals("200")) {
                    showToast(context, message);
                    btn(goToLogin, R.drawable.btn_gules, true);
                } else {
                    if (status.equals("200")) {
                        showToast(context, "登录成功");
                        PreservationUser(entity);
                        Intent intent = new Intent(LoginActivity.this, MyMicroShopActivity.class);
                        intent.putExtra("sign", 3);
                        startActivity(intent);
                        finish();
                    }
                }
                Close();
            }
        });
    }

    /**
     * Writes key, userId, userName and Agent4_id into the same private "user" file that
     * BaseActivity reads. apply updates the in-memory values at once and writes to disk in the
     * background.
     */
    private void PreservationUser(UserDataEntity entity) {
        SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("key", entity.getKey());
        editor.putString("userId", entity.getUserid());
        editor.putString("userName", entity.getUserName());
        editor.putString("Agent4_id", entity.getAgent4_id());
        editor.apply();
    }


    /**
     * Only reports the result with a toast; the caller has already started the countdown.
     */
    private void getPhoneCode(String phone, String type) {
        PhoneCodeData.getData(phone, type, new PhoneCodeData.interfaceData() {
            @Override
            public void onResult(String status, String msg) {
                if (status.equals("200")) {
                    showToast(context, "短信已发送");
                } else {
                    showToast(context, msg);
                }
            }
        });
    }


    /**
     * On every change to either field, recomputes the login button state and both clear icons from
     * the two fields' text.
     */
    private class textChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            boolean hasAct;


            if (loginAct.getText().length() > 0) {
                hasAct = true;
            } else {
                hasAct = false;
            }
            boolean hasPwd;
            if (loginPwd.getText().length() > 0) {
                hasPwd = true;
            } else {
                hasPwd = false;
            }

            // The non-short-circuit & on two booleans gives the same result as &&. The button gets
            // btn_gules and is enabled only when both fields hold text.
            if (hasAct & hasPwd) {
                btn(goToLogin, R.drawable.btn_gules, true);
            } else {
                btn(goToLogin, R.drawable.btn_gray, false);
            }

            // Each clear icon is visible only while its own field is non-empty.
            if (hasAct) {
                findViewById(R.id.deleteAct).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.deleteAct).setVisibility(View.GONE);
            }
            if (hasPwd) {
                findViewById(R.id.deletePwd).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.deletePwd).setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two presses within 2000 ms exit the app. For example, a press at 10,000 ms shows the
        // toast and stores exitTime; a second press at 11,500 ms (1,500 ms later) finishes and
        // calls System.exit(0), while one at 12,500 ms only shows the toast again. exitTime starts
        // at 0, so the first press always shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
                toast.show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back handling never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downTimer.cancel(); // 离开页面时停止倒计时
    }

}
