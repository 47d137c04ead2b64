/*
 * Logs in with a username and password by posting them, with client fixed to "wap", to the login
 * endpoint. It then turns the JSON reply into a code, a message and a UserDataEntity for the
 * LoginData callback. Each callback it makes receives a non-null entity, but only on code "200" is
 * that entity filled from the result object; otherwise it stays as freshly constructed.
 */
package com.talveria.ecmohostore.RequestData;

import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.talveria.ecmohostore.entity.UserDataEntity;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.okhttp.OkGoHttpRequestHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginGetData {

    public static  void getLoginData(String name, String password, final LoginData loginData){
        String url = APIWebsite.LoginApi;
        HttpParams httpParams = new HttpParams();
        httpParams.put("username",name);
        httpParams.put("password",password);
        httpParams.put("client", "wap");
        OkGoHttpRequestHandle.onPostRequest_Param(url, httpParams, new OkGoHttpRequestHandle.IOkGoListener() {
            @Override
            public void onResult(int code, String resultJsonStr) {
                // Created before parsing so that every branch, including the error ones, can pass
                // an entity rather than null.
                final UserDataEntity userDataEntity = new UserDataEntity();
                if (!TextUtils.isEmpty(resultJsonStr)){
                    try {
                        JSONObject jsonObject = new JSONObject(resultJsonStr);
                        if (jsonObject.optString("code").equals("200")){
                            JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                            userDataEntity.setUserName(jsonObject1.optString("username"));
                            userDataEntity.setUserid(jsonObject1.optString("userid"));
                            userDataEntity.setKey(jsonObject1.optString("key"));
                            userDataEntity.setAgent4_id(jsonObject1.optString("agent4_id"));
                            loginData.onResult(jsonObject.optString("code"), jsonObject.optString("message"),userDataEntity);
                        }else {
                            // Server-side rejections still forward the server's code and message,
                            // letting the caller show the message; only a missing or unparseable
                            // reply yields empty strings.
                            loginData.onResult(jsonObject.optString("code"), jsonObject.optString("message"),userDataEntity);
                        }
                    } catch (JSONException e) {
                        loginData.onResult("","",userDataEntity);
                        e.printStackTrace();
                    }
                }else {
                    loginData.onResult("","",userDataEntity);
                }
            }
        });
    }

    public interface LoginData {
        void onResult(String data1, String data2 ,UserDataEntity userDataEntity);
    }
}
