/*
 * Reads a prepared WeChat payment order from the launching intent: app id, merchant number, prepay
 * id, nonce, timestamp and a signature made elsewhere. It copies the order into a PayReq, sends it
 * to the WeChat client and closes at once. onCreate must fill the fields before genPayReq runs,
 * because genPayReq reads them directly. No signature is computed on the device; the one received
 * is sent unchanged.
 */
package com.talveria.ecmohostore.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayActivity extends Activity{
    PayReq req;
    /**
     * Static, so the last app id received stays readable from other classes after this activity
     * finishes.
     */
    public static String wAppId = "";
    private String wPartnerId = "";
    private String wPrepayId = "";
    private String wNonceStr = "";
    private String wTimeStamp = "";
    private String wSign = "";
    /**
     * Built when the field initializer runs during construction, so it exists before onCreate.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Any extra missing from the intent leaves its field null.
        wAppId = getIntent().getStringExtra("mAppId");//微信appid
        wPartnerId = getIntent().getStringExtra("mPartnerId");//商户号
        wPrepayId = getIntent().getStringExtra("mPrepayId");//预支付订单号
        wNonceStr = getIntent().getStringExtra("mNonceStr");//随机码
        wTimeStamp = getIntent().getStringExtra("mTimeStamp");//时间戳
        wSign = getIntent().getStringExtra("mSign");//签名
        Log.i("135", "mAppId=" + wAppId +"\n"
                + "wPartnerId=" + wPartnerId +"\n"
                + "wPrepayId=" + wPrepayId +"\n"
                + "wNonceStr=" + wNonceStr +"\n"
                + "wTimeStamp=" + wTimeStamp +"\n"
                + "wSign=" + wSign );

        // Created before genPayReq because genPayReq writes every field into it.
        req = new PayReq();
        msgApi.registerApp(wAppId);
        genPayReq();
    }
    private void genPayReq() {

        req.appId = wAppId;
        req.partnerId = wPartnerId;
        req.prepayId = wPrepayId;
        // A fixed package value, not taken from the intent.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = wNonceStr;
        req.timeStamp = wTimeStamp;

        // The pairs are added in alphabetical order of key name.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        // The signature comes from the intent, so it must match exactly the field values set
        // above.
        req.sign = wSign;
        msgApi.registerApp(wAppId);
        msgApi.sendReq(req);
        // Closes immediately after sending, so the activity never stays on screen.
        finish();
    }
}
