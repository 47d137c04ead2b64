// Plain stand-in for the WeChat SDK: WeChat sign-in, sharing and payment are not available here.
// sendReq reaches no WeChat: it logs the request and returns false. handleIntent reads the
// stand-in's own extras EXTRA_ERR_CODE (int) and EXTRA_AUTH_CODE (String) and hands a
// SendAuth.Resp to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Hands out an IWXAPI that never reaches WeChat: unlike the real SDK, createWXAPI ignores
 * checkSignature, and registerApp only stores the app id and returns true without registering
 * anything with WeChat.
 */
public final class WXAPIFactory {
    public static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.stub.ERR_CODE";
    public static final String EXTRA_AUTH_CODE = "com.tencent.mm.sdk.stub.AUTH_CODE";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubApi(context, appId);
    }

    private static final class StubApi implements IWXAPI {
        private final Context context;
        private String appId;

        StubApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // byte arrays (the thumbnail) are logged by length only
            String fields = new GsonBuilder()
                    .registerTypeAdapter(byte[].class, (JsonSerializer<byte[]>) (b, t, c) ->
                            new JsonPrimitive(b.length + " bytes"))
                    .create().toJson(req);
            String line = "WeChat unavailable, not sent (appId " + appId + "): type "
                    + req.getType() + " " + req.getClass().getName() + " " + fields;
            System.out.println(line);
            Log.i("WXAPI", line);
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
