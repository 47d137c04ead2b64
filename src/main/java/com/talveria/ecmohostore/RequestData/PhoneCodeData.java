/*
 * Asks the server to send a verification code to a phone number by issuing a GET with the type and
 * phone as query parameters. The reply's code and message are relayed to the interfaceData
 * callback. Both "200" and other codes pass the server's values through, while an empty body or
 * malformed JSON gives two empty strings.
 */
package com.talveria.ecmohostore.RequestData;

import android.text.TextUtils;

import com.lzy.okgo.cache.CacheMode;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.okhttp.OkGoHttpRequestHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeData {
    public static void getData(String phone, String type,final PhoneCodeData.interfaceData interfaceData) {

        // type and phone are appended as given, so both must already be valid in a URL query.
        String url = APIWebsite.GetCodeApi + "?type="+type+"&phone="+phone;
        
        // NO_CACHE: a failed request reports its error, never an earlier cached reply.
        OkGoHttpRequestHandle.onGetRequest(url, CacheMode.NO_CACHE, new OkGoHttpRequestHandle.IOkGoListener() {
            @Override
            public void onResult(int code, String resultJsonStr) {
                
                if (!TextUtils.isEmpty(resultJsonStr)){
                    try {
                        JSONObject jsonObject = new JSONObject(resultJsonStr);
                        if (jsonObject.optString("code").equals("200")) {
                            interfaceData.onResult(jsonObject.optString("code"), jsonObject.optString("message"));
                        }
                        else {
                            interfaceData.onResult(jsonObject.optString("code"), jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        // The stack trace is printed first, and the caller is then told of the
                        // failure through empty code and message.
                        e.printStackTrace();
                        interfaceData.onResult("","");
                    }
                }else {
                    interfaceData.onResult("","");
                }
            }
        });
    }
    public interface interfaceData {
        void onResult(String data1, String data2);
    }
}
