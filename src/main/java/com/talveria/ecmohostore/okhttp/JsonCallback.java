/*
 * Turns an OkGo response body into an HttpResponse holding the raw text, or throws so that OkGo
 * reports the request through onError. A body mentioning err_msg is parsed as JSON and accepted
 * only when err_code is 0, 200 or missing.
 */
package com.talveria.ecmohostore.okhttp;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertSuccess(Response response) throws Exception {

        // T comes from the subclass declaration, e.g. JsonCallback<HttpResponse<String>> yields
        // HttpResponse<String>; a non-generic argument such as String throws here.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Type type = params[0];
        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();
        Type typeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];

        T lzyResponse = null;

        String responseStr = response.body().string();
        // Example: {"err_code":5,"err_msg":"bad"} throws bad; text lacking err_msg is wrapped
        // without parsing; invalid JSON that contains it throws with the whole body.
        if (responseStr.indexOf("err_msg") > -1){
            JSONObject json = null;
            try {
                json = new JSONObject(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null) {
                int error_code = json.optInt("err_code");
                // optInt yields 0 for a missing err_code, so such replies succeed.
                if (error_code == 0 || error_code == 200) {
                    SimpleResponse simpleResponse = new SimpleResponse();
                    simpleResponse.jsonData = responseStr;
                    lzyResponse = (T) simpleResponse.toLzyResponse();
                }else {
                    throw new IllegalStateException(json.optString("err_msg"));
                }
            }else {
                throw new IllegalStateException(responseStr);
            }
        }else {
            SimpleResponse simpleResponse = new SimpleResponse();
            simpleResponse.jsonData = responseStr;
            lzyResponse = (T) simpleResponse.toLzyResponse();
        }

        return lzyResponse;
    }
}
