/*
 * Posts a user id, token and order number to the WeChat payment endpoint and passes the result to
 * the WxApiData callback. Only a status of "200" counts as success, forwarding that status and the
 * data field. Any other status, an empty body or malformed JSON yields two empty strings, so no
 * server error text reaches the caller.
 */
package com.talveria.ecmohostore.RequestData;

import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.talveria.ecmohostore.Utils.StaticMethod;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.okhttp.OkGoHttpRequestHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class WxApiGetData {
    public static void getWxApi(String user_id, String token, String order_sn, final WxApiGetData.WxApiData wxApiData){
        String url = APIWebsite.wxApiPay;
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_id",user_id);
        httpParams.put("token",token);
        httpParams.put("order_sn",order_sn);
        OkGoHttpRequestHandle.onPostRequest_Param(url, httpParams, new OkGoHttpRequestHandle.IOkGoListener() {
            @Override
            public void onResult(int code, String resultJsonStr) {
                // The raw response, which may be null or empty at this point, is handed to
                // StaticMethod.Loge under the tag "12345" before any check.
                StaticMethod.Loge("12345",resultJsonStr);
                if (!TextUtils.isEmpty(resultJsonStr)){
                    try {
                        JSONObject jsonObject = new JSONObject(resultJsonStr);
                        if (jsonObject.optString("status").equals("200")){
                            wxApiData.onResult(jsonObject.optString("status"), jsonObject.optString("data"));
                        }else {
                            wxApiData.onResult("","");
                        }
                    } catch (JSONException e) {
                        wxApiData.onResult("","");
                        e.printStackTrace();
                    }
                }else {
                    wxApiData.onResult("","");
                }
            }
        });
    }
    public interface WxApiData {
        void onResult(String data1, String data2);
    }
}
