/*
 * Completes a WeChat login by sending an authorization code plus the is_platfrom and from values
 * as GET query parameters. The JSON reply is then converted into a UserDataEntity for the
 * LoginData callback. Compared with the password login, it also reads has_user, openid, unionid
 * and site_phone from the result object. Failure handling is the same: server codes and messages
 * pass through, and an empty or malformed reply gives empty strings with a blank entity.
 */
package com.talveria.ecmohostore.RequestData;

import android.text.TextUtils;

import com.lzy.okgo.cache.CacheMode;
import com.talveria.ecmohostore.entity.UserDataEntity;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.okhttp.OkGoHttpRequestHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWxData {
    public static void getLoginData(String code, String is_platfrom,String from,final LoginWxData.LoginData loginData) {

        // Parameters are concatenated into the query string as given, so callers must pass values
        // that are already URL-encoded.
        String url = APIWebsite.WxLogin+"?code="+code+"&is_platfrom="+is_platfrom+"&from="+from;
        
        // REQUEST_FAILED_READ_CACHE makes OkGo try the network first and fall back to a cached
        // reply for this URL if the request fails, so a login may be answered from an earlier
        // response.
        OkGoHttpRequestHandle.onGetRequest(url, CacheMode.REQUEST_FAILED_READ_CACHE, new OkGoHttpRequestHandle.IOkGoListener() {
            @Override
            public void onResult(int code, String resultJsonStr) {
                final UserDataEntity userDataEntity = new UserDataEntity();
                if (!TextUtils.isEmpty(resultJsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJsonStr);
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                            userDataEntity.setUserName(jsonObject1.optString("username"));
                            userDataEntity.setUserid(jsonObject1.optString("userid"));
                            userDataEntity.setKey(jsonObject1.optString("key"));
                            userDataEntity.setAgent4_id(jsonObject1.optString("agent4_id"));
                            userDataEntity.setHas_user(jsonObject1.optString("has_user"));
                            userDataEntity.setOpenid(jsonObject1.optString("openid"));
                            userDataEntity.setUnionid(jsonObject1.optString("unionid"));
                            userDataEntity.setSite_phone(jsonObject1.optString("site_phone"));
                            loginData.onResult(jsonObject.optString("code"), jsonObject.optString("message"), userDataEntity);
                        } else {
                            loginData.onResult(jsonObject.optString("code"), jsonObject.optString("message"), userDataEntity);
                        }
                    } catch (JSONException e) {
                        loginData.onResult("", "", userDataEntity);
                        e.printStackTrace();
                    }
                } else {
                    loginData.onResult("", "", userDataEntity);
                }
            }
        });
    }

    public interface LoginData {
        void onResult(String data1, String data2, UserDataEntity userDataEntity);
    }
}
