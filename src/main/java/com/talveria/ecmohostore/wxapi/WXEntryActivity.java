/*
 * Receives WeChat SDK callbacks and turns a successful login into a move to the micro shop screen.
 * onCreate, onNewIntent and onActivityResult each pass their intent to api.handleIntent, which
 * calls onReq or onResp. The static loginWeixin starts the login by sending a SendAuth request,
 * and the result comes back here. On success, onResp takes the authorization code and passes it to
 * LoginWxData. The callback then opens MyMicroShopActivity with sign 5 when no account exists and
 * sign 6 when one does.
 */
package com.talveria.ecmohostore.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talveria.ecmohostore.RequestData.LoginWxData;
import com.talveria.ecmohostore.activity.MyMicroShopActivity;
import com.talveria.ecmohostore.entity.UserDataEntity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 微信回调类，接收微信授权结果，成功后用授权码登录并跳转到微店页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WEIXIN_OPENID_KEY = "wx_openid_key";
    private static final String WEIXIN_ACCESS_TOKEN_KEY = "wx_access_token_key";
    private static final String WEIXIN_REFRESH_TOKEN_KEY = "wx_refresh_token_key";

    private IWXAPI api;

    public WXEntryActivity() throws JSONException {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatching the launching intent at once is what triggers onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this newer one.
        setIntent(intent);
        api.handleIntent(intent, this);
        // Finishes after each new intent has been handled.
        finish();
    }

    /**
     * 唤起微信登陆
     *
     * @param api
     */
    public static void loginWeixin(Context context, IWXAPI api) {
        //如果未安装微信则提示并返回
        if (!api.isWXAppInstalled()) {
            // Uses the application context, so the toast does not depend on the caller's lifetime.
            Toast.makeText(context.getApplicationContext(), "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();//微信登录请求对象
        req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
        // The state value is returned with the authorization response.
        req.state = "app_wechat";
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
        // Every request type falls to default and is ignored.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Gson gson = new Gson();
        String json = gson.toJson(resp);
        jsonGo(json);
        // Any error code other than the three handled cases falls to default, and the activity is
        // not finished.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                System.out.println("ERR_AUTH_DENIED");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                System.out.println("ERR_USER_CANCEL");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Assumes an ERR_OK response came from a SendAuth login request, since it is cast
                // to read the code.
                String code = ((SendAuth.Resp) resp).code;
                getWxLoginData(code);
                System.out.println("success");
                // Finishes before the login call returns, which is why the callback starts the
                // next screen from the application context.
                finish();
                break;
            default:
                break;
        }
    }

    private void getWxLoginData(String code) {
        // Sends the code with the fixed arguments "1" and "app".
        LoginWxData.getLoginData(code, "1", "app", new LoginWxData.LoginData() {
            @Override
            public void onResult(String status, String message, UserDataEntity entity) {
                // Any status other than "200" does nothing.
                if (status.equals("200")) {
                    // The user flag is compared as the text "false", not as a boolean.
                    if (entity.getHas_user().equals("false")) {
                        Intent intent = new Intent(WXEntryActivity.this, MyMicroShopActivity.class);
                        // Sign 5 tells MyMicroShopActivity that no account exists and passes the
                        // WeChat identifiers and phone.
                        intent.putExtra("sign", 5);
                        intent.putExtra("openid", entity.getOpenid());
                        intent.putExtra("unionid", entity.getUnionid());
                        intent.putExtra("site_phone", entity.getSite_phone());
                        // started from the application context, so a new task is required
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(WXEntryActivity.this, MyMicroShopActivity.class);
                        // Sign 6 marks an existing account and passes its key, user name and agent
                        // id.
                        intent.putExtra("sign", 6);
                        intent.putExtra("key", entity.getKey());
                        intent.putExtra("username", entity.getUserName());
                        intent.putExtra("agent4_id", entity.getAgent4_id());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Parses the string as a JSON object; a parse failure only prints the stack trace.
     */
    public void jsonGo(String json) {
        try {
            JSONObject job = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
