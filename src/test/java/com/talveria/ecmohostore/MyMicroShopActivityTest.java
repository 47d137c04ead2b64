/*
 * Tests MyMicroShopActivity under Robolectric. The tests cover the URL each sign extra loads, the
 * views shown when a page starts, logout on the login page, pay and tel links, the title back and
 * error views, and the JavaScript bridge that copies, shares and saves a QR goods card. They also
 * cover the file chooser and double-back exit. The helpers build sign intents, reach the MyShopWeb
 * WebView through its shadow and call bridge methods by reflection.
 */
package com.talveria.ecmohostore;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.webkit.*;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lzy.okgo.OkGo;
import com.talveria.ecmohostore.RequestData.*;
import com.talveria.ecmohostore.activity.*;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyMicroShopActivityTest {
    /**
     * A plain http address that the WebView client is expected to load itself rather than
     * intercept.
     */
    static final String LINK = "http://127.0.0.1/7";

    @Before public void setUp() { Shop.SERVER.baseUrl(); }

    @After public void tearDown() { com.talveria.ecmohostore.Utils.StaticMethod.Close(); } // static dialog

    /**
     * Extras come in key and value pairs, so sign(5, "openid", "o") adds openid=o; an odd count
     * overruns the array.
     */
    static Intent sign(int sign, String... extras) {
        Intent i = new Intent(Shop.app(), MyMicroShopActivity.class).putExtra("sign", sign);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    static MyMicroShopActivity open(int sign, String... extras) { return Shop.launch(MyMicroShopActivity.class, sign(sign, extras)); }
    static WebView wv(Activity a) { return a.findViewById(R.id.MyShopWeb); }
    static ShadowWebView web(Activity a) { return shadowOf(wv(a)); }
    static String url(Activity a) { return web(a).getLastLoadedUrl(); }
    /**
     * Returns the client's own decision: true means the activity handled the URL instead of the
     * WebView.
     */
    static boolean link(Activity a, String url) { return web(a).getWebViewClient().shouldOverrideUrlLoading(wv(a), url); }
    /**
     * Formats the next started intent as "action data", for example "android.intent.action.CALL
     * tel:10086".
     */
    static String next() { Intent i = Shop.nextStarted(); return i.getAction() + " " + i.getDataString(); }
    static SharedPreferences user() { return Shop.app().getSharedPreferences("user", 0); }
    static void grant(String p) { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p); }

    /**
     * Finds the interface registered under "android" and calls the String-taking method whose name
     * is the shared prefix plus the given suffix, such as CopyLink.
     */
    static String bridge(Activity a, String method, String json) throws Exception {
        Object js = web(a).getJavascriptInterface("android");
        return (String) js.getClass().getMethod("yhvstore_android_shareWechat" + method, String.class).invoke(js, json);
    }

    /**
     * The file path is the same on every call, so each call overwrites i.png; the tests pass that
     * local path as the image URL.
     */
    static String png() throws Exception { // noise: JPEG far over 15 KB
        var im = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < 160000; p++) im.setRGB(p % 400, p / 400, (int) (Math.random() * 1e9));
        File f = new File(Shop.app().getCacheDir(), "i.png");
        ImageIO.write(im, "png", f);
        return f.getPath();
    }

    @Test
    public void opensTheUrlOfEachSign() {
        for (int s = 1; s < 3; s++) assertEquals(LINK, url(open(s, "url", LINK)));
        assertEquals(APIWebsite.WxPhoneApi + "?is_platform=1&from=miniprogram&openid=o&unionid=u&site_phone=1",
                url(open(5, "openid", "o", "unionid", "u", "site_phone", "1")));
        // This sign-6 launch must come before the loop: signs 3 and 4 get no extras, yet they are
        // expected to load home plus 22 and carry the lisi and k2 cookie.
        assertEquals(APIWebsite.home + "22", url(open(6, "username", "lisi", "key", "k2", "agent4_id", "22")));
        for (int s = 3; s < 5; s++) {
            assertEquals(APIWebsite.home + "22", url(open(s)));
            assertEquals("username=lisi; key=k2", CookieManager.getInstance().getCookie(APIWebsite.home + "22"));
        }
        var none = open(0);
        // Sign 0 loads no page, but the mixed-content setting is still applied.
        assertNull(url(none));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv(none).getSettings().getMixedContentMode());
    }

    @Test
    public void pageStartShowsStateViews() {
        var a = open(1, "url", LINK);
        String s = "";
        // Six visibility marks are collected. The first URL runs with the network on and gives
        // "-++". Shop.networkOff() then runs before the second URL, which gives "+--".
        for (String u : new String[]{"https://mclient.alipay.com/c", LINK}) {
            web(a).getWebViewClient().onPageStarted(wv(a), u, null);
            for (int id : new int[]{R.id.a_net_error, R.id.b_net_error, R.id.fq_zf}) s += a.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
            Shop.networkOff();
        }
        assertEquals("-++" + "+--", s); // a/b_net_error, fq_zf
    }

    @Test
    public void loginPageLogsOut() {
        String[] key = {null}, again = {null};
        LoginGetData.getLoginData("zhangsan", "zs123456", (c, m, u) -> key[0] = u.getKey());
        Shop.until(() -> key[0] != null);
        user().edit().putString("userName", "zhangsan").putString("key", key[0]).commit();
        var a = open(3);
        // A page start on the login page must clear all user preferences, open LoginActivity and
        // finish this activity.
        web(a).getWebViewClient().onPageStarted(wv(a), APIWebsite.baseAPI + "/wap/member/login.html", null);
        assertTrue(user().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Waiting for OkGo to have no running calls lets the activity's logout request complete.
        // The 401 for a repeat logout with the same key then proves the key was invalidated on the
        // server.
        Shop.until(() -> OkGo.client.dispatcher().runningCallsCount() == 0);
        OutLoginGetData.getOutLoginData("zhangsan", key[0], "wap", (c, m) -> again[0] = c);
        Shop.until(() -> again[0] != null);
        assertEquals("401", again[0]);
    }

    @Test
    public void payAndTelLinks() {
        var ctl = Robolectric.buildActivity(MyMicroShopActivity.class, sign(3)).setup();
        var a = ctl.get();
        assertTrue(link(a, "weixin://wap/pay?id=7"));
        assertEquals(Intent.ACTION_VIEW + " weixin://wap/pay?id=7", next());
        // Pausing and resuming after the weixin pay link is expected to load the order list.
        ctl.pause().resume();
        assertEquals(APIWebsite.odList, url(a));
        assertTrue(link(a, "alipays://pay"));
        Intent i = Shop.nextStarted();
        assertEquals("alipays://pay", i.getDataString());
        // The alipays link must go out as a browsable intent with no fixed component, leaving the
        // system to pick the handler.
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE) && i.getComponent() == null);
        assertFalse(link(a, LINK));
        assertFalse(link(a, LINK + "/hotel.html"));
        assertTrue(link(a, "tel://10086"));
        assertEquals(CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals("android.intent.action.CALL tel:10086", next());
        grant(CALL_PHONE);
        assertTrue(link(a, "tel://10086"));
        assertEquals("android.intent.action.CALL tel:10086", next());
        assertTrue(link(a, "tel:4008208820"));
        assertEquals("android.intent.action.CALL tel:4008208820", next());
    }

    @Test
    public void titleBackAndErrorTapReload() {
        user().edit().putString("Agent4_id", "21").commit();
        var a = open(1, "url", LINK);
        // Title back is expected to load the order list, and tapping the error view toasts and
        // reloads home with the saved agent id 21.
        a.findViewById(R.id.titleBack).performClick();
        assertEquals(APIWebsite.odList, url(a));
        a.findViewById(R.id.a_net_error).performClick();
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertEquals(APIWebsite.home + "21", url(a));
    }

    @Test
    public void bridgeCopiesLink() throws Exception {
        var a = open(3);
        // The bridge takes JSON with single quotes; each call returns "android", and the link ends
        // up on the clipboard.
        assertEquals("android", bridge(a, "CopyLink", "{'shareLink':'" + LINK + "'}"));
        assertEquals(LINK, a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeSharesToWeChat() throws Exception {
        var a = open(3);
        String img = png();
        for (int scene = 0; scene < 2; scene++) {
            ShadowLog.clear();
            assertEquals("android", bridge(a, scene == 0 ? "Session" : "TimeLine", "{'title':'T','subtitle':'S','imageUrl':'" + img + "','shareLink':'" + LINK + "'}"));
            Shop.until(() -> !ShadowLog.getLogsForTag("WXAPI").isEmpty());
            String log = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
            // The pattern splits the WXAPI log into three pieces: text before the thumbnail, the
            // thumbnail byte count and the rest. The count must be at most 15 * 1024 = 15360
            // bytes, although the source image is far larger.
            String[] m = log.split("\"title\":\"T\",\"description\":\"S\",\"thumbData\":\"| bytes\",\"mediaObject\":\\{\"webpageUrl\":\"" + LINK + "\"}},\"scene\":" + scene);
            assertTrue(log, m.length == 3 && Integer.parseInt(m[1]) <= 15 * 1024);
        }
    }

    /**
     * Counts pixels whose red, green and blue distances from rgb add up to less than 20; more than
     * 2000 such pixels returns "1". For 0xd32f2f, the target is red 211 with green and blue 47.
     */
    static String has(int[] px, int rgb) {
        int n = 0;
        for (int p : px) n += Math.abs((p >> 16 & 255) - (rgb >> 16)) + Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) + Math.abs((p & 255) - (rgb & 255)) < 20 ? 1 : 0;
        return n > 2000 ? "1" : "0";
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrImageSavesGoodsCard() throws Exception {
        var a = open(3);
        // In the card template, %1$s puts the same image path into all three image fields, while
        // %2$c and %3$c fill selfSale and crossBorder.
        String img = png(), card = "{'shareLink':'" + LINK + "','storeLogo':'%1$s','imageUrl':'%1$s','countryImage':'%1$s','selfSale':'%2$c','crossBorder':'%3$c'}";
        String json = String.format(card, img, '1', '1');
        // The first call arrives before storage permission is granted, so it only requests
        // WRITE_EXTERNAL_STORAGE and saves nothing; this is why the loop expects exactly n files
        // after n saves.
        assertEquals("android", bridge(a, "SaveQrImage", json));
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        grant(WRITE_EXTERNAL_STORAGE);
        File d = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        int n = 0;
        for (String t : new String[]{"10", "01", "11", "00"}) { // pg_zy is red, pg_kj blue
            ShadowToast.reset();
            bridge(a, "SaveQrImage", String.format(card, img, t.charAt(0), t.charAt(1)));
            Shop.untilToast("已保存到相册");
            File[] saved = d.listFiles();
            Arrays.sort(saved);
            assertEquals(++n, saved.length);
            var im = ImageIO.read(saved[n - 1]);
            int w = im.getWidth(), h = im.getHeight();
            int[] px = im.getRGB(0, 0, w, h, null, 0, w);
            // With t as "10", the red mark must appear and the blue one must not, so each flag
            // controls its own label.
            assertEquals(t, has(px, 0xd32f2f) + has(px, 0x1565c0));
            // The QR code must decode to LINK from the whole saved image.
            assertEquals(LINK, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
        }
        // The real Pictures folder is moved aside and replaced by a link, so the next save fails
        // and must show the failure toast.
        d.renameTo(new File(d + "0"));
        Files.createSymbolicLink(d.toPath(), Paths.get("/proc")); // read-only storage
        bridge(a, "SaveQrImage", json);
        Shop.untilToast("图片下载失败");
        // Every thread running code from an inner class of MyMicroShopActivity must end within 5
        // seconds, including after the failed save.
        for (Thread t : Thread.getAllStackTraces().keySet()) // the save threads end
            if (Arrays.toString(t.getStackTrace()).contains("MyMicroShopActivity$")) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
    }

    @Test
    public void fileChooserReturnsPicks() {
        var a = open(3);
        Uri[][] got = {null};
        Uri p = Uri.parse("content://7"), q = Uri.parse("content://8");
        // The three results are: a single data Uri, giving [p]; clip data with two items, giving
        // [p, q]; and a cancel with no data, giving null.
        Intent[] picked = {new Intent().setData(p), new Intent(), null};
        picked[1].setClipData(ClipData.newRawUri("", p));
        picked[1].getClipData().addItem(new ClipData.Item(q));
        Uri[][] expected = {{p}, {p, q}, null};
        for (int k = 0; k < 3; k++) {
            assertTrue(web(a).getWebChromeClient().onShowFileChooser(wv(a), u -> got[0] = u, null));
            var r = shadowOf(a).getNextStartedActivityForResult();
            // Concatenating the action and the request code checks both at once: ACTION_PICK with
            // request code 100.
            assertEquals(Intent.ACTION_PICK + 100, r.intent.getAction() + r.requestCode);
            shadowOf(a).receiveResult(r.intent, k < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked[k]);
            assertArrayEquals(expected[k], got[0]);
        }
    }

    @Test
    public void backTwiceExits() throws Exception {
        var a = open(3);
        Runnable back = () -> a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press does not exit, and after the 2.1-second pause the second does not exit
        // either. Only the third, right after the second, exits and finishes the activity.
        assertFalse(Shop.exits(back));
        Thread.sleep(2100);
        assertFalse(Shop.exits(back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(Shop.exits(back));
        assertTrue(a.isFinishing());
    }
}
