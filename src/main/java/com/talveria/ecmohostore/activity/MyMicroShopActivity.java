/*
 * Shows a shop page in a WebView and picks the starting URL from the launching intent's "sign"
 * extra, usually after writing username and key cookies. The WebViewClient checks every page
 * start: it toggles the network-error and payment overlays and logs the user out when the login
 * page appears. It also hands weixin, alipays and tel links to other apps. Page scripts call the
 * JsIntegration methods, which store share fields in activity fields and then send a WeChat share,
 * copy a link, or draw and save a goods card on a worker thread. MyChromeClient keeps file-chooser
 * callbacks in fields, and onActivityResult answers and clears them.
 */
package com.talveria.ecmohostore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.talveria.ecmohostore.R;
import com.talveria.ecmohostore.RequestData.OutLoginGetData;
import com.talveria.ecmohostore.Utils.CheckNetwork;
import com.talveria.ecmohostore.Utils.ImgUtils;
import com.talveria.ecmohostore.Utils.PhotoUtils;
import com.talveria.ecmohostore.Utils.QRCodeUtil;
import com.talveria.ecmohostore.Utils.StaticMethod;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.view.CircleImageView;
import com.talveria.ecmohostore.view.ZoomImage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的微店
 */

public class MyMicroShopActivity extends BaseActivity {
    /**
     * Assigned in initView, so initView must run before initWebView and initData; onDestroy
     * destroys it and sets it to null.
     */
    private WebView webView;
    /**
     * Request codes that onActivityResult uses to tell gallery results from video results;
     * VIDEO_REQUEST is 120, so the two never collide.
     */
    private static final int PHOTO_REQUEST = 100; // 请求选择相册码
    private static final int VIDEO_REQUEST = 2 * 60; // 请求录像码

    /**
     * Single-Uri callback from the older openFileChooser hooks; it is held until onActivityResult
     * answers it and sets it back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array callback from onShowFileChooser; when both callbacks are set, onActivityResult serves
     * this one first.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * When true, every chooser hook starts video capture instead of the gallery; it starts false.
     */
    private boolean videoFlag = false;
    /**
     * Returned as the only result when the gallery reports success but delivers no data intent.
     */
    private Uri imageUri;

    /**
     * Created and registered in onCreate, then used by the share thread in wechatShare.
     */
    private IWXAPI api;
    /**
     * Written by the JS bridge share methods and read later by the wechatShare worker thread, so a
     * second share call can overwrite them before the first thread reads them.
     */
    private String title, subtitle, imageUrl, shareLink;
    /**
     * Full-size image downloaded in wechatShare, from which the share thumbnail is scaled.
     */
    private Bitmap bmp;
    /**
     * Set to 1 when a WeChat pay link is launched; onResume sees the 1, reloads the order list and
     * resets it to 0.
     */
    private int code;

    /**
     * Goods card fields filled by yhvstore_android_shareWechatSaveQrImage and read by the
     * saveGoodsCard thread. optString turns missing keys into empty strings, never null.
     */
    private String m_goods_name, m_goods_advword, m_goods_image, m_goods_salenum, m_store_name,
            m_is_platform_store, m_country_name, m_country_url, m_is_cross, m_store_price, m_marketprice,
            m_shopLogo, m_brand_name;

    /**
     * Request code passed with the storage permission request in the QR image bridge method.
     */
    int REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The WX API is registered first so shares work. The view must be found before the WebView
        // is configured, and it must be configured before initData loads a URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_micro_shop);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        initView();

        initWebView();

        initData();

        initListener();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Later setting calls replace earlier ones. After this method, file access and the app
        // cache end up disabled, because the lines further down set them to false.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webView.getSettings().setJavaScriptEnabled(true);//启用支持 JavaScript
        webView.getSettings().setAllowFileAccess(true);//设置 webwiew 可读取 assets 目录下的文件
        webView.getSettings().setAppCacheEnabled(true); //启用支持 HTML5 application cache
        webView.getSettings().setDomStorageEnabled(true);//启用支持 DOM storage API
        webView.getSettings().setDatabaseEnabled(true);//启用支持 Web SQL Database API
        //注入js
        webView.addJavascriptInterface(new JsIntegration(), "android");
        // 设置自定义的 UserAgent
        String userAgent = webSettings.getUserAgentString();
        // Appends a tab and a client tag to the stock user agent, so every request from this
        // WebView carries the extended string.
        userAgent = userAgent + "\tClient: yiheng_Android";
        webSettings.setUserAgentString(userAgent);
        // This cache mode only holds until the first load; setCookies and setUrl reset it for each
        // URL they load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 缓存模式如下：
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setAllowFileAccess(false);//禁止访问文件
        webSettings.setAppCacheEnabled(false);//关闭 Application Caches 功能
        webView.setHorizontalScrollBarEnabled(false);//水平滚动条不显示
        webView.setVerticalScrollBarEnabled(false);//垂直滚动条不显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTPS pages cannot load HTTP subresources; older versions keep
            // the platform default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置 WebViewClient 类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load outright; there is no path that calls
                // proceed.
                handler.cancel(); //证书无效时停止加载
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                android.util.Log.i("拦截URL", url);
                // 0 表示无网络
                if (CheckNetwork.getAPNType(context) == 0) {
                    findViewById(R.id.a_net_error).setVisibility(View.VISIBLE);
                    findViewById(R.id.b_net_error).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.a_net_error).setVisibility(View.GONE);
                    findViewById(R.id.b_net_error).setVisibility(View.VISIBLE);
                }

                // Order matters here. getOutLogin reads the user name and key before outLogin
                // clears the "user" preferences, and only then is LoginActivity started and this
                // screen finished.
                if (url.contains("wap/member/login.html")) {
                    getOutLogin(getUserName(), getKey(), "wap");
                    outLogin();
                    Intent intent = new Intent(MyMicroShopActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                // The payment overlay is visible only while the current URL contains the Alipay
                // mobile client host, and it is hidden again on any other page.
                if (url.contains("https://mclient.alipay.com")) {
                    findViewById(R.id.fq_zf).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.fq_zf).setVisibility(View.GONE);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true only for links handed to another app; false lets the WebView load
                // the URL itself.
                boolean isOverride = false;

                // 如果是微信支付链接，尝试启动微信客户端
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    // Flags a pending WeChat payment so that onResume reloads the order list when
                    // the user returns.
                    code = 1;
                    isOverride = true;
                }// 如果是支付宝链接，尝试启动支付宝客户端
                else if (url.startsWith("alipays://")) {
                    try {
                        // The URI is parsed as an intent, marked BROWSABLE, and has its explicit
                        // component cleared, so the system resolves the target app. If parsing or
                        // starting fails, control falls through and returns false, so the WebView
                        // tries the URL itself.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");

                        intent.setComponent(null);

                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("tel:")) {


                    String mobile = url.contains("/") ? url.substring(url.lastIndexOf("/") + 1) : url.replaceFirst("^tel:", "");
                    final Intent mIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile));

                    // Both branches return true, so the WebView never navigates to the tel: URL.
                    // Without CALL_PHONE, permission is requested with code 1 and no call is
                    // placed by this tap.
                    if (ActivityCompat.checkSelfPermission(MyMicroShopActivity.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivity(mIntent);
                        return true;
                    } else {//请求权限
                        ActivityCompat.requestPermissions(MyMicroShopActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return true;
                    }
                }

                return isOverride;
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, but reloads only when a WeChat pay link was launched
        // earlier.
        super.onResume();
        //微信支付成功回调
        if (code == 1) {
            setCookies(APIWebsite.odList);
            code = 0;
        }
    }

    private void initView() {

        TextView titleName = findViewById(R.id.titleName);

        // The header text is fixed for every sign value.
        titleName.setText("支付宝");

        webView = findViewById(R.id.MyShopWeb);
    }

    private void initData() {

        // A missing extra gives 0, which matches no branch, so nothing is loaded. Signs 1 and 2
        // load the passed URL without cookies; signs 3 to 6 go through setCookies.
        int sign = getIntent().getIntExtra("sign", 0);

        //待评价
        if (sign == 1) {
            String url = getIntent().getStringExtra("url");
            setUrl(url);
        } else if (sign == 2) { //物流信息
            String url = getIntent().getStringExtra("url");
            setUrl(url);
        } else if (sign == 3) {//支付结果
            setCookies(APIWebsite.home + getId());
        } else if (sign == 4) {//支付结果
            setCookies(APIWebsite.home + getId());
        } else if (sign == 5) {//微信小程序获取手机号
            String openid = getIntent().getStringExtra("openid");
            String unionid = getIntent().getStringExtra("unionid");
            String site_phone = getIntent().getStringExtra("site_phone");
            // Missing string extras are null, which Java concatenation writes as the text "null"
            // in the query.
            setCookies(APIWebsite.WxPhoneApi + "?is_platform=1&from=miniprogram&openid=" + openid +
                    "&unionid=" + unionid + "&site_phone=" + site_phone);
        } else if (sign == 6) {//微信小程序登录
            String username = getIntent().getStringExtra("username");
            String key = getIntent().getStringExtra("key");
            String agent4_id = getIntent().getStringExtra("agent4_id");

            // Sign 6 saves the passed credentials into the "user" preferences, the same file that
            // outLogin clears, before loading the home page for agent4_id.
            SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
            SharedPreferences.Editor sharedata = share.edit();
            sharedata.putString("key", key);
            sharedata.putString("userName", username);
            sharedata.putString("Agent4_id", agent4_id);
            sharedata.apply();
            setCookies(APIWebsite.home + agent4_id);
        }
    }

    private void initListener() {

        // The title back button reloads the order list instead of leaving the activity.
        findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCookies(APIWebsite.odList);
            }
        });


        // A tap shows a toast and reloads the home page for the current id; both branches load the
        // same URL.
        findViewById(R.id.a_net_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaticMethod.showToast(context, "请检查您的网络");
                if (getId().equals("")) {
                    setCookies(APIWebsite.home + getId());
                } else {
                    setCookies(APIWebsite.home + getId());
                }
            }
        });
    }

    /**
     * Order matters. synCookies first wipes session cookies and then writes the username cookie,
     * so the key cookie is written after it to survive the wipe. startUp is paired with
     * StaticMethod.Close in MyChromeClient at full progress.
     */
    private void setCookies(String url) {
        StaticMethod.startUp(this);
        synCookies(this, url, "username=" + getUserName() + ";path=/");
        CookieManager.getInstance().setCookie(url, "key=" + getKey() + ";path=/");
        webView.loadUrl(url);
        webView.setWebChromeClient(new MyChromeClient());
        // A URL such as ".../index.html" loads cache-first; any other URL, for example one ending
        // in "?id=3", uses the default cache-control rules.
        if (url.endsWith(".html")) {
            //选中资源直接在缓存中取，没有则从网络上获取
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * Same loading and cache-mode logic as setCookies, but it writes no cookies.
     */
    private void setUrl(String url) {
        StaticMethod.startUp(this);

        webView.loadUrl(url);
        webView.setWebChromeClient(new MyChromeClient());
        if (url.endsWith(".html")) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * createInstance must run before CookieSyncManager.getInstance on older platforms. Removing
     * session cookies first means earlier session values are dropped before the new cookie is set.
     */
    public void synCookies(Context context, String url, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // 先清除会话 Cookie 再写入新的 Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
    }

    /**
     * Closes the loading indicator and routes every web file-chooser request to the gallery or
     * video capture.
     */
    public class MyChromeClient extends WebChromeClient {

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is reported repeatedly; Close runs only when it reaches 100.
            if (newProgress == 100) {
                StaticMethod.Close();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        /**
         * The openFileChooser overloads are not overrides: older WebView versions call them by
         * name. Each stores its callback and opens the gallery or the camera.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            mUploadMessage = uploadMsg;

            if (videoFlag) {
                recordVideo();
            } else {
                takePhoto();
            }
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

            mUploadMessage = uploadMsg;

            if (videoFlag) {
                recordVideo();
            } else {
                takePhoto();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            // Returning true means this code must call filePathCallback later; onActivityResult
            // does so. A second chooser before a result replaces the stored callback.
            mUploadCallbackAboveL = filePathCallback;

            if (videoFlag) {
                recordVideo();
            } else {
                takePhoto();
            }

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            mUploadMessage = uploadMsg;

            if (videoFlag) {
                recordVideo();
            } else {
                takePhoto();
            }
        }

    }

    /**
     * The file name comes from the current thread's CPU time in milliseconds, not wall-clock time,
     * and is fixed when the activity is constructed.
     */
    private File fileUri = new File(
            Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");


    private void takePhoto() {

        // The picked image comes back through onActivityResult with PHOTO_REQUEST.
        PhotoUtils.openPic(this, PHOTO_REQUEST);

    }

    private void recordVideo() {
        // Quality 1 requests high quality, and the duration limit is given in seconds, so
        // recording stops after 10 seconds.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    //退出登录
    private void outLogin() {
        // Clears every key in "user", including the key, user name and agent id written in
        // initData.
        SharedPreferences userSettings = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor edit = userSettings.edit();
        edit.clear();
        edit.apply();
    }

    private void getOutLogin(String userName, String keyId, String client) {

        // The server response is ignored; local logout goes ahead regardless of the result.
        OutLoginGetData.getOutLoginData(userName, keyId, client, new OutLoginGetData.outLoginData() {
            @Override
            public void onResult(String code, String data) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // After this, webView is null, so no WebView call may run once the activity is destroyed.
        super.onDestroy();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        // The back key never navigates WebView history; it only counts presses. Presses at 10.0 s
        // and 11.5 s are 1500 ms apart, which is at most 2000, so the app finishes and the process
        // exits. Presses at 10.0 s and 12.5 s just show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;

    }

    /**
     * Exposed to page scripts as "android". The WebView runs these methods on its own background
     * thread, not the main thread. Invalid JSON is only printed, and every method returns
     * "android".
     */
    public class JsIntegration {

        //调用的方法名分享到朋友
        @JavascriptInterface
        public String yhvstore_android_shareWechatSession(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                title = obj.optString("title");
                subtitle = obj.optString("subtitle");
                imageUrl = obj.optString("imageUrl");
                shareLink = obj.optString("shareLink");

                // Flag 0 selects the chat-session scene in wechatShare.
                wechatShare(0);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "android";
        }

        //调用的方法名分享到朋友圈
        @JavascriptInterface
        public String yhvstore_android_shareWechatTimeLine(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                title = obj.optString("title");
                subtitle = obj.optString("subtitle");
                imageUrl = obj.optString("imageUrl");
                shareLink = obj.optString("shareLink");
                // Flag 1 selects the timeline scene in wechatShare.
                wechatShare(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "android";
        }

        //复制链接
        @JavascriptInterface
        public String yhvstore_android_shareWechatCopyLink(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                shareLink = obj.optString("shareLink");
                // Only shareLink is read, so an absent key copies an empty string.
                onClickCopy(shareLink);
                StaticMethod.showToast(context, "已复制粘贴板");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "android";
        }

        //保存到相册
        @JavascriptInterface
        public String yhvstore_android_shareWechatSaveQrImage(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                shareLink = obj.optString("shareLink");
                m_goods_name = obj.optString("title");
                m_goods_advword = obj.optString("subtitle");
                m_goods_image = obj.optString("imageUrl");
                m_goods_salenum = obj.optString("saleNum");
                m_store_name = obj.optString("storeName");
                m_is_platform_store = obj.optString("selfSale");
                m_country_name = obj.optString("countryName");
                m_country_url = obj.optString("countryImage");
                m_is_cross = obj.optString("crossBorder");
                m_store_price = obj.optString("goodsPrice");
                m_marketprice = obj.optString("marketPrice");
                m_shopLogo = obj.optString("storeLogo");
                m_brand_name = obj.optString("brandName");

                // With permission, the card is saved at once. Otherwise permission is requested
                // with REQUEST, and this call saves nothing.
                if (ContextCompat.checkSelfPermission(MyMicroShopActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                     saveGoodsCard();

                } else {
                    //申请WRITE_EXTERNAL_STORAGE权限
                    ActivityCompat.requestPermissions(MyMicroShopActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "android";
        }

    }

    /**
     * Runs on a new thread because the Glide get() call blocks until the image is downloaded. Only
     * interruption and download failure are caught; both just print, and nothing is sent.
     */
    private void wechatShare(final int flag) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    bmp = Glide.with(context).load(imageUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareLink;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = subtitle;
                    //缩略图
                    msg.setThumbImage(ZoomImage.getZoomImage(bmp, 15.0));

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request its own transaction
                    // string.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // Any flag other than 0 falls to the timeline scene.
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * 实现文本复制功能
     *
     * @param content
     */
    public void onClickCopy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard contents with plain text.
        cmb.setText(content);
    }


    /**
     * Builds a goods share card off the main thread. It inflates the share layout, fills the text,
     * loads three images synchronously through Glide, adds a QR code, sizes the view to the screen
     * width, draws it into a bitmap and saves it with ImgUtils. Toasts go through showToastOnUi.
     */
    private void saveGoodsCard() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //二维码
                    Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(shareLink, 260, 260);
                    View layout =
                            LayoutInflater.from(MyMicroShopActivity.this).inflate(R.layout.view_goods_share, null, false);

                    TextView fx_goods_shopName = layout.findViewById(R.id.fx_goods_shopName);
                    fx_goods_shopName.setText(m_store_name);

                    Bitmap b_shopLogo = Glide.with(context).load(m_shopLogo).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                    CircleImageView fx_goods_head = layout.findViewById(R.id.fx_goods_head);
                    fx_goods_head.setImageBitmap(b_shopLogo);

                    TextView fx_goods_fName = layout.findViewById(R.id.fx_goods_fName);
                    fx_goods_fName.setText(m_goods_advword);

                    // The badges depend on selfSale and crossBorder. For "1"/"0" the self-sale
                    // badge comes first; for "0"/"1" the cross-border badge; for "1"/"1" both; any
                    // other pair, such as empty strings, gives the plain name.
                    String source;
                    if (m_is_platform_store.equals("1") && m_is_cross.equals("0")) {
                        source = "<img src=\"" + R.mipmap.pg_zy + "\" /> " + m_goods_name;
                    } else if (m_is_platform_store.equals("0") && m_is_cross.equals("1")) {
                        source = "<img src=\"" + R.mipmap.pg_kj + "\" /> " + m_goods_name;
                    } else if (m_is_platform_store.equals("1") && m_is_cross.equals("1")) {
                        source = "<img src=\"" + R.mipmap.pg_zy + "\" /><img src=\"" + R.mipmap.pg_kj + "\" /> " + m_goods_name;
                    } else {
                        source = m_goods_name;
                    }

                    Html.ImageGetter imgGetter = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            // Each img src holds a drawable resource id written as text by the
                            // branches above; it is parsed back and drawn in a 95 by 50 pixel box
                            // offset 5 pixels from the left.
                            int id = Integer.parseInt(source);
                            Drawable d = getResources().getDrawable(id);
                            d.setBounds(5, 0, 100, 50);
                            return d;
                        }
                    };

                    CharSequence charSequence = Html.fromHtml(source, imgGetter, null);
                    TextView fx_goods_goodsName = layout.findViewById(R.id.fx_goods_goodsName);
                    fx_goods_goodsName.setText(charSequence);

                    Bitmap b_goods_image = Glide.with(context).load(m_goods_image).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    ImageView fx_goodsPic = layout.findViewById(R.id.fx_goodsPic);
                    fx_goodsPic.setImageBitmap(b_goods_image);

                    Bitmap b_country_url = Glide.with(context).load(m_country_url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                    ImageView fx_goods_gq = layout.findViewById(R.id.fx_goods_gq);
                    fx_goods_gq.setImageBitmap(b_country_url);

                    TextView fx_goods_brand = layout.findViewById(R.id.fx_goods_brand);
                    // A country "X" and brand "Y" give "X品牌", a tab, "|", a tab, then "Y".
                    fx_goods_brand.setText(m_country_name + "品牌" + "\t|\t" + m_brand_name);

                    TextView fx_goods_sales = layout.findViewById(R.id.fx_goods_sales);
                    fx_goods_sales.setText("销量:" + "\t" + m_goods_salenum + "件");

                    TextView fx_goods_price = layout.findViewById(R.id.fx_goods_price);
                    fx_goods_price.setText("¥" + m_store_price);

                    TextView fx_goods_sPrice = layout.findViewById(R.id.fx_goods_sPrice);
                    fx_goods_sPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    fx_goods_sPrice.setText("市场价格:" + "\t" + m_marketprice);

                    ImageView iv_code = layout.findViewById(R.id.iv_code);
                    iv_code.setImageBitmap(bitmap);

                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    // 宽度px
                    int width = metric.widthPixels;
                    // 高度px
                    int height = metric.heightPixels;

                    layoutView(layout, width, height);

                    layout.setDrawingCacheEnabled(true);
                    layout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    layout.setDrawingCacheBackgroundColor(Color.WHITE);

                    // The bitmap is drawn from the layout after layoutView has given it its final
                    // size.
                    Bitmap bmp = loadBitmapFromView(layout);
                    // 判断图片是否存储
                    boolean flag = ImgUtils.saveImageToGallery(MyMicroShopActivity.this, bmp);
                    if (flag) {
                        showToastOnUi("已保存到相册");
                    } else {
                        showToastOnUi("图片下载失败");
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    // Only a download failure shows the failure toast; interruption just prints
                    // the trace.
                    showToastOnUi("图片下载失败");
                }
            }
        }).start();


    }

    // 工作线程中的提示交给主线程显示
    private void showToastOnUi(final String msg) {
        // Posts the toast to the main thread, since saveGoodsCard calls this from its worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StaticMethod.showToast(MyMicroShopActivity.this, msg);
            }
        });
    }

    /**
     * The view is laid out at screen size, then measured with exact width and a height of at most
     * 10000 pixels, then laid out again at the measured size. For width 1080 and content 1600
     * tall, the final bounds are 1080 by 1600.
     */
    private void layoutView(View v, int width, int height) {
        // 指定整个View的大小 参数是左上角 和右下角的坐标
        v.layout(0, 0, width, height);

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        /** 当然，measure完后，并不会实际改变View的尺寸，需要调用View.layout方法去进行布局。
         * 按示例调用layout函数后，View的大小将会变成你想要设置成的大小。
         * */
        v.measure(measuredWidth, measuredHeight);

        // 这个方法也非常重要，设置布局的尺寸和位置
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private Bitmap loadBitmapFromView(View v) {
        //我们想要通过View输出Bitmap,需要明确View的大小
        int w = v.getWidth();
        int h = v.getHeight();
        //接下来要创建Bitmap和Canvas了
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The white fill keeps areas the layout leaves undrawn from turning transparent in the
        // saved image.
        Canvas c = new Canvas(bmp);
        // 填充白色
        c.drawColor(Color.WHITE);

        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For both request codes, a pending array callback is served first and the single callback
        // second. Each served callback is set back to null so the next chooser can be handled; if
        // neither is pending, the result is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST) {
            if (null != mUploadMessage || null != mUploadCallbackAboveL) {

                // A cancel or an empty intent gives null; this value is used only by the
                // single-callback branch for photos.
                Uri result = data != null && resultCode == RESULT_OK ? data
                        .getData() : null;

                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);

                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }

        } else if (requestCode == VIDEO_REQUEST) {

            if (null != mUploadMessage || null != mUploadCallbackAboveL) {
                Uri result = data != null && resultCode == RESULT_OK ? data
                        .getData() : null;
                if (mUploadCallbackAboveL != null) {
                    if (resultCode == RESULT_OK) {
                        // Video success gives a one-element array. Cancel gives an empty array,
                        // while the single callback gets Uri.EMPTY instead.
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                        mUploadCallbackAboveL = null;
                    } else {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                        mUploadCallbackAboveL = null;
                    }

                } else if (mUploadMessage != null) {
                    if (resultCode == RESULT_OK) {
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    } else {
                        mUploadMessage.onReceiveValue(Uri.EMPTY);
                        mUploadMessage = null;
                    }
                }
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Only photo results are handled here, and only while an array callback is pending.
        if (requestCode != PHOTO_REQUEST || mUploadCallbackAboveL == null) {
            return;
        }

        // Stays null on cancel, and that null is passed to the callback unchanged.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select items are copied from the clip data first. A non-null data string
                // then replaces them with a one-element array, so one picked image always gives
                // exactly one Uri.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered once and cleared, so the page can open the chooser again.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }
}
