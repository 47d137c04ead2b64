/*
 * Tests WeChat login, the WeChat pay screen and the two payment-data request classes against the
 * shop server. Requests the WeChat SDK sends are seen as a single log entry under tag "WXAPI"
 * whose message ends in a JSON object, which sent parses. wxEntry starts WXEntryActivity with an
 * error code and an auth code. nextAfter checks that the entry screen finished and waits for the
 * MyMicroShopActivity it starts. call runs either payment class and waits on the main looper for
 * its (code, data) pair.
 */
package com.talveria.ecmohostore;

import static org.junit.Assert.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.talveria.ecmohostore.RequestData.AliPayGetData;
import com.talveria.ecmohostore.RequestData.LoginGetData;
import com.talveria.ecmohostore.RequestData.WxApiGetData;
import com.talveria.ecmohostore.activity.LoginActivity;
import com.talveria.ecmohostore.activity.MyMicroShopActivity;
import com.talveria.ecmohostore.wxapi.PayActivity;
import com.talveria.ecmohostore.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    @Before
    public void server() {
        // Touching SERVER makes Shop start the server and set the base URL property before any app
        // class runs.
        assertNotNull(Shop.SERVER);
    }

    private static JSONObject sent() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
        // Exactly one SDK request is expected per test. The JSON starts at the first '{', and a
        // message without one makes substring throw.
        assertEquals(1, logs.size());
        String line = logs.get(0).msg;
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    private static Activity wxEntry(int err, String code) {
        return Shop.launch(WXEntryActivity.class, new Intent(Shop.app(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, err).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, code));
    }

    private static Intent nextAfter(Activity entry) {
        assertTrue(entry.isFinishing());
        // The next screen starts only after the login request returns on the main looper. peek
        // waits without consuming, then nextStarted takes the intent.
        Shop.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = Shop.nextStarted();
        assertEquals(MyMicroShopActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String[] call(boolean wx, String userId, String token, String order) {
        String[] r = new String[2];
        if (wx) {
            WxApiGetData.getWxApi(userId, token, order, (a, b) -> { r[0] = a; r[1] = b; });
        } else {
            AliPayGetData.getAliPay(userId, token, order, (a, b) -> { r[0] = a; r[1] = b; });
        }
        // r[1] is the completion flag, so a callback that passes null as data never ends the wait
        // and times out.
        Shop.until(() -> r[1] != null);
        return r;
    }

    @Test
    public void wxLoginButtonSendsAuthRequestWhenWeChatInstalled() throws Exception {
        LoginActivity login = Shop.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.goToWxLogin).performClick();
        // Without the WeChat package installed, a click shows a toast and sends nothing through
        // the SDK.
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(Shop.app().getPackageManager()).installPackage(wechat);
        // The toast is cleared so the assertNull below sees only toasts from the second click.
        ShadowToast.reset();
        login.findViewById(R.id.goToWxLogin).performClick();
        JSONObject req = sent();
        assertEquals("snsapi_userinfo", req.getString("scope"));
        assertEquals("app_wechat", req.getString("state"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxCallbackWithBoundUserOpensShopWithAccountKey() throws Exception {
        // An auth code for a bound account opens the shop with sign 6, the account's name, agent
        // id and session key.
        Intent next = nextAfter(wxEntry(0, "auth-oWx-zhangsan-01"));
        assertEquals(6, next.getIntExtra("sign", 0));
        assertEquals("zhangsan", next.getStringExtra("username"));
        assertEquals("21", next.getStringExtra("agent4_id"));
        // The pay endpoint accepts the returned key, which proves it is a live session.
        assertEquals("200", call(false, "1001", next.getStringExtra("key"), "SN1")[0]);
    }

    @Test
    public void wxCallbackUnboundCancelDeniedAndUnknownCode() {
        Intent next = nextAfter(wxEntry(0, "auth-oWx-guest-02"));
        // An unbound account gets sign 5 with its openid, unionid and phone number.
        assertEquals(5, next.getIntExtra("sign", 0));
        assertEquals("oWx-guest-02", next.getStringExtra("openid"));
        assertEquals("uWx-guest-02", next.getStringExtra("unionid"));
        assertEquals("13700137003", next.getStringExtra("site_phone"));

        // The shared OkHttp dispatcher's call counts show whether a callback made any HTTP
        // request.
        Dispatcher calls = OkGo.client.dispatcher();
        // The earlier login's requests must drain first, or the counts below would include them.
        Shop.until(() -> calls.runningCallsCount() == 0);
        for (int err : new int[]{-2, -4}) {
            // Both error codes tried here finish the entry screen at once, without queuing a
            // request.
            assertTrue(wxEntry(err, "auth-oWx-zhangsan-01").isFinishing());
            assertEquals(0, calls.runningCallsCount() + calls.queuedCallsCount());
        }
        wxEntry(0, "auth-nobody");
        // An unknown auth code still sends a request. After it drains and the looper idles, no
        // next screen has been started.
        Shop.until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shop.nextStarted());
    }

    @Test
    public void payActivitySendsPayRequestAndFinishes() throws Exception {
        Activity pay = Shop.launch(PayActivity.class, new Intent(Shop.app(), PayActivity.class)
                .putExtra("mAppId", "wxA").putExtra("mPartnerId", "P1").putExtra("mPrepayId", "wxPre")
                .putExtra("mNonceStr", "n0").putExtra("mTimeStamp", "1700000000").putExtra("mSign", "S1"));
        JSONObject req = sent();
        // Each extra maps to the SDK request field of the same stem, and packageValue is always
        // "Sign=WXPay".
        String[][] want = {{"appId", "wxA"}, {"partnerId", "P1"}, {"prepayId", "wxPre"}, {"nonceStr", "n0"},
                {"timeStamp", "1700000000"}, {"sign", "S1"}, {"packageValue", "Sign=WXPay"}};
        for (String[] kv : want) {
            assertEquals(kv[1], req.getString(kv[0]));
        }
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payDataForLoggedInSessionAndUnknownSession() throws Exception {
        String[] key = new String[1];
        // Logging in first gives a real session key for the payment calls.
        LoginGetData.getLoginData("zhangsan", "zs123456", (s, m, user) -> key[0] = user.getKey());
        Shop.until(() -> key[0] != null);

        String[] wx = call(true, "1001", key[0], "SN20240501");
        assertEquals("200", wx[0]);
        JSONObject d = new JSONObject(wx[1]);
        Map<String, String> p = new HashMap<>();
        // Every field is copied as a string so the signature can be checked over the remaining
        // fields once "sign" is removed.
        d.keys().forEachRemaining(k -> p.put(k, d.optString(k)));
        String sign = p.remove("sign");
        assertEquals(ShopServer.sign(p), sign);
        assertEquals(ShopServer.WX_APP_ID, p.get("appid"));
        assertEquals("Sign=WXPay", p.get("package"));
        assertTrue(p.get("prepayid").startsWith("wx"));

        String[] ali = call(false, "1001", key[0], "SN20240501");
        assertEquals("200", ali[0]);
        Map<String, String> q = new HashMap<>();
        // The Alipay data is a query string: each pair is split at its first '=' and the value
        // URL-decoded before the signature check.
        for (String kv : ali[1].split("&")) {
            q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
        }
        sign = q.remove("sign");
        assertEquals(ShopServer.sign(q), sign);
        assertEquals("SN20240501", q.get("out_trade_no"));
        assertEquals(ShopServer.amount("SN20240501"), q.get("total_amount"));

        for (boolean w : new boolean[]{true, false}) {
            // An unknown session key makes both classes return empty strings for the code and the
            // data.
            assertArrayEquals(new String[]{"", ""}, call(w, "1001", "no-such-key", "SN20240501"));
        }
    }
}
