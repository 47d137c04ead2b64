/*
 * Posts a user id, token and order number to the Alipay endpoint and hands the JSON reply to the
 * caller's AliPayData callback as two strings. Only a "200" status counts as success, and then the
 * callback gets that status and the data field. An empty body, malformed JSON or any other status
 * all give two empty strings, so callers can test the first argument alone.
 */
package com.talveria.ecmohostore.RequestData;

import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.okhttp.OkGoHttpRequestHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayGetData {
    public static void getAliPay(String user_id, String token, String order_sn, final AliPayData aliPayData){
        String url = APIWebsite.aliPay;
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_id",user_id);
        httpParams.put("token",token);
        httpParams.put("order_sn",order_sn);
        OkGoHttpRequestHandle.onPostRequest_Param(url, httpParams, new OkGoHttpRequestHandle.IOkGoListener() {
            @Override
            public void onResult(int code, String resultJsonStr) {
                if (!TextUtils.isEmpty(resultJsonStr)){
                    try {
                        JSONObject jsonObject = new JSONObject(resultJsonStr);
                        if (jsonObject.optString("status").equals("200")){
                            
                            // If data holds a JSON object rather than text, optString returns its
                            // serialized form, which the caller must parse itself.
                            aliPayData.onResult(jsonObject.optString("status"), jsonObject.optString("data"));
                        }else {
                            aliPayData.onResult("","");
                        }
                    } catch (JSONException e) {
                        aliPayData.onResult("","");
                        e.printStackTrace();
                    }
                }else {
                    aliPayData.onResult("","");
                }
            }
        });
    }
    public interface AliPayData {
        void onResult(String data1, String data2);
    }
}
