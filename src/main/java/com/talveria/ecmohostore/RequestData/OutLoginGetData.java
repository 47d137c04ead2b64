/*
 * Logs a user out by posting the username and key, with client set to "wap", to the logout
 * endpoint. The reply's code and message are reported through the outLoginData callback. Any code
 * the server returns, "200" or not, is passed on unchanged, while an empty or unparseable body
 * gives two empty strings.
 */
package com.talveria.ecmohostore.RequestData;

import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.okhttp.OkGoHttpRequestHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class OutLoginGetData {
    public static void getOutLoginData(String name, String key,String client,final OutLoginGetData.outLoginData outLoginData) {
        String url = APIWebsite.OutLoginApi;
        HttpParams httpParams = new HttpParams();
        httpParams.put("username", name);
        httpParams.put("key",key);
        httpParams.put("client", "wap");
        OkGoHttpRequestHandle.onPostRequest_Param(url, httpParams, new OkGoHttpRequestHandle.IOkGoListener() {
            @Override
            public void onResult(int code, String resultJsonStr) {

                // A null or empty body skips parsing entirely and calls back with an empty code
                // and message.
                if (!TextUtils.isEmpty(resultJsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJsonStr);
                        if (jsonObject.optString("code").equals("200")) {
                            jsonObject.optJSONObject("result");
                            
                            outLoginData.onResult(jsonObject.optString("code"), jsonObject.optString("message"));
                        } else {
                            outLoginData.onResult(jsonObject.optString("code"), jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        // The JSONException is caught here so the callback still runs, with empty
                        // strings, even for a malformed reply.
                        outLoginData.onResult("", "");
                        e.printStackTrace();
                    }
                } else {
                    outLoginData.onResult("", "");
                }
            }
        });
    }
    public interface outLoginData {
        void onResult(String data1, String data2);
    }
}
