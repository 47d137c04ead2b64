/*
 * Logs in with a phone number and SMS code, posted with client fixed to "wap" to the SMS login
 * endpoint, and reports the outcome through the LoginData callback as code, message and user
 * entity. On code "200" the entity's username, user id, key and agent4_id come from the result
 * object. Any other code passes the server's code and message with an empty entity. An empty or
 * malformed reply gives two empty strings.
 */
package com.talveria.ecmohostore.RequestData;

import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.talveria.ecmohostore.entity.UserDataEntity;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.okhttp.OkGoHttpRequestHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSmsData {

    public static  void getLoginData(String phone, String smscode, final LoginData loginData){
        String url = APIWebsite.LoginSmsApi;
        HttpParams httpParams = new HttpParams();
        httpParams.put("usermobile",phone);
        httpParams.put("mobilecode",smscode);
        httpParams.put("client", "wap");
        OkGoHttpRequestHandle.onPostRequest_Param(url, httpParams, new OkGoHttpRequestHandle.IOkGoListener() {
            @Override
            public void onResult(int code, String resultJsonStr) {
                final UserDataEntity userDataEntity = new UserDataEntity();
                if (!TextUtils.isEmpty(resultJsonStr)){
                    try {
                        JSONObject jsonObject = new JSONObject(resultJsonStr);
                        // optString returns "" for a missing code, so a reply without one takes
                        // the failure branch rather than throwing.
                        if (jsonObject.optString("code").equals("200")){
                            JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                            userDataEntity.setUserName(jsonObject1.optString("username"));
                            userDataEntity.setUserid(jsonObject1.optString("userid"));
                            userDataEntity.setKey(jsonObject1.optString("key"));
                            userDataEntity.setAgent4_id(jsonObject1.optString("agent4_id"));
                            loginData.onResult(jsonObject.optString("code"), jsonObject.optString("message"),userDataEntity);
                        }else {
                            loginData.onResult(jsonObject.optString("code"), jsonObject.optString("message"),userDataEntity);
                        }
                    } catch (JSONException e) {
                        loginData.onResult("","",userDataEntity);
                        e.printStackTrace();
                    }
                }else {
                    // Reached when the response string is null or empty; the caller sees an empty
                    // code and message, which it can tell apart from any code the server sent.
                    loginData.onResult("","",userDataEntity);
                }
            }
        });
    }

    public interface LoginData {
        void onResult(String data1, String data2 ,UserDataEntity userDataEntity);
    }
}
