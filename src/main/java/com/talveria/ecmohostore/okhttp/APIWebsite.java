package com.talveria.ecmohostore.okhttp;

/**
 * @类说明：API
 */

public class APIWebsite {

    //基础API: the system property shop.baseAPI points the app at another server (a test's, or the stand-in's)
    public static String baseAPI = System.getProperty("shop.baseAPI", "https://api.store.example");

    //主页
    public static String home = baseAPI + "/wap/mall/astore.html?agent4_id=";

    //主页（无模组信息）
    public static String nullHome = baseAPI + "/wap";

    //订单列表
    public static String odList = baseAPI + "/wap/member/order_list.html";

    //注册
    public static String RegisterAPI = baseAPI + "/wap/member/register.html";

    //找回密码
    public static String forgetPwdAPI = baseAPI + "/wap/member/find_password.html";


    //登录
    public static String LoginApi = baseAPI + "/index.php/mobile/Login/index.html";

    //登出
    public static String OutLoginApi = baseAPI + "/index.php/mobile/Logout/index.html";

    //获取验证码
    public static String GetCodeApi = baseAPI + "/mobile/Connect/get_sms_captcha";

    //短信登录登录接口
    public static String LoginSmsApi = baseAPI + "/mobile/Connect/sms_login";

    //微信登录
    public static String WxLogin = baseAPI + "/mobile/Wxauto/openid";

    //微信绑定账号
    public static String WxPhoneApi = baseAPI + "/wap/mall/agent4_bind.html";

    //主页默认商品列表
    public static String homeGoodsList = baseAPI + "/index.php?m=drp&c=shop";

    //注册
    public static String RegisterApi = baseAPI + "/index.php?m=user&c=login&a=register";

    //发送验证码
    public static String CodeApi = baseAPI + "/index.php?m=sms&a=send";

    //找回密码(动态密码)
    public static String forgetPwdApi = baseAPI + "/index.php?m=user&c=login&a=set_password";

    //搜索
    public static String search = baseAPI + "/index.php?m=search";

    //商品详情API
    public static String DetailsWebHtml = baseAPI + "/index.php?m=goods";

    //购物车
    public static String CartWebHtml = baseAPI + "/index.php?m=cart";

    //我的
    public static String myShopHtml = baseAPI + "/index.php?m=drp&c=user";


    //阿里支付
    public static String aliPay = baseAPI + "/index.php?m=flow&a=pay";

    //微信支付
    public static String wxApiPay = baseAPI + "/index.php?m=flow&a=wxpay";

    //我的订单
    public static String allOrder = baseAPI + "/index.php?m=user&c=order";

    //个人信息
    public static String profile = baseAPI + "/index.php?m=user&c=profile";


}
