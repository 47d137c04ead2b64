/*
 * Static helpers send GET, POST, DELETE and PUT requests through OkGo and report each outcome to
 * an IOkGoListener as a result code plus one string. Every request parses its reply with
 * JsonCallback, so a server err_code other than 0 or 200 comes through onError, and the listener
 * gets Result_ERROR with the server's err_msg. An accepted reply delivers Result_OK with the raw
 * body. Only the two GET helpers use OkGo's cache, keyed by URL and kept for thirty days. A
 * separate static Handler turns a Message that carries a listener and a response string into the
 * same kind of callback.
 */
package com.talveria.ecmohostore.okhttp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OkGoHttpRequestHandle {
    public OkGoHttpRequestHandle() {
    }

    /**
     * 接口回调
     */
    private static Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Only messages with what 0 are handled; such a message must carry the listener in obj
            // and the body text under the bundle key response.
            if (msg.what == 0) {

                OkGoHttpRequestHandle.IOkGoListener mIOkGoListener = (OkGoHttpRequestHandle.IOkGoListener) msg.obj;
                String jsonData = msg.getData().getString("response");
                // A JSON object starts with a brace, so a real err_code key is found at index 1 or
                // later; text without that substring is passed through as success.
                if (jsonData.indexOf("err_code") > 0) {

                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        if (json.has("err_code")) {
                            int error_code = json.optInt("err_code");
                            // Non-zero err_code maps to Result_ERROR and zero to Result_OK, and in
                            // both cases the listener receives err_msg rather than the body, e.g.
                            // {"err_code":3,"err_msg":"x"} gives (1, "x"); a missing err_msg
                            // arrives as an empty string.
                            if (error_code != 0) {
                                mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, json.optString("err_msg"));
                            } else {
                                mIOkGoListener.onResult(HttpResponseCode.Result_OK, json.optString("err_msg"));
                            }
                        } else {
                            // The substring matched but err_code is not a top-level key, so the
                            // full text counts as success.
                            mIOkGoListener.onResult(HttpResponseCode.Result_OK, jsonData);
                        }

                    } else {
                        // Text that failed to parse as JSON is still delivered as success,
                        // unchanged.
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, jsonData);
                    }
                } else {
                    mIOkGoListener.onResult(HttpResponseCode.Result_OK, jsonData);
                }

            }
            // Returning false lets the Handler's own handleMessage run after this callback; this
            // plain Handler adds nothing there.
            return false;
        }
    });

    /**
     * Receives each request's outcome: resultCode is HttpResponseCode.Result_OK or Result_ERROR,
     * and resultDesc is the body on success or an error message on failure.
     */
    public interface IOkGoListener {
        void onResult(int resultCode, String resultDesc);
    }

    public static void onGetRequest(String url, CacheMode mCacheMode, final IOkGoListener mIOkGoListener) {

        // Entries are stored under the bare URL and kept for 30 days: 30 × 24 × 60 × 60 × 1000 =
        // 2,592,000,000 ms, which is above the int maximum of 2,147,483,647, hence the long
        // literal.
        OkGo.get(url).cacheMode(mCacheMode).cacheKey(url).cacheTime(30L * 24 * 60 * 60 * 1000)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        // JsonCallback has already rejected error replies by this point, so
                        // jsonData here is the full accepted body.
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    // Depending on mCacheMode, the listener can be called twice, once with the
                    // cached body and once with the network body, both as Result_OK.
                    @Override
                    public void onCacheSuccess(HttpResponse<String> stringHttpResponse, Call call) {
                        Log.e("缓存数据：", stringHttpResponse.jsonData);
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, stringHttpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // e.getMessage() is the server's err_msg when JsonCallback rejected the
                        // reply, otherwise the message of the network or parse failure, and it may
                        // be null.
                        Log.e("onGetRequest失败：","--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    public static void onGetRequest_Param(String url, HttpParams httpParams, CacheMode mCacheMode, final IOkGoListener mIOkGoListener) {

        // The cache key is the URL alone, without httpParams, so calls that differ only in
        // parameters read and write the same cache entry.
        OkGo.get(url).params(httpParams).cacheMode(mCacheMode).cacheKey(url).cacheTime(30L * 24 * 60 * 60 * 1000)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onCacheSuccess(HttpResponse<String> stringHttpResponse, Call call) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, stringHttpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("onGetRequest_Param失败：","--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    /**
     * The POST, DELETE and PUT helpers set no cache mode, so their listeners get only onSuccess or
     * onError.
     */
    public static void onPostRequest_JsonArr(String url, JSONArray json, final IOkGoListener mIOkGoListener) {
        OkGo.post(url).upJson(json)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("PostRequest_JsonArr失败：","--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    public static void onPostRequest_JsonObject(String url, JSONObject json, final IOkGoListener mIOkGoListener) {
        // Sends the JSONObject as the request body; the reply is handled exactly as in the array
        // variant.
        OkGo.post(url).upJson(json)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("PostRequestJsonObject失败","--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    public static void onPostRequest_Param(String url, HttpParams mHttpParams, final IOkGoListener mIOkGoListener) {
        // Sends httpParams as the request's parameters, with no JSON body.
        OkGo.post(url).params(mHttpParams)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("onPostRequest_Param失败：","--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    public static void onPostRequest_Param_JsonObject(String url, HttpParams mHttpParams, JSONObject jsonObject, final IOkGoListener mIOkGoListener) {
        // Attaches both the parameters and the JSON body to one POST; its log tag matches
        // onPostRequest_Param, so log lines from the two look alike.
        OkGo.post(url).params(mHttpParams).upJson(jsonObject)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("onPostRequest_Param失败：","--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    /**
     * DELETE with no body; any data the server needs must already be in url.
     */
    public static void onDeleteRequest(String url, final IOkGoListener mIOkGoListener) {
        OkGo.delete(url)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("onDeleteRequest失败：","--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    public static void onDeleteRequest_JsonArr(String url, JSONArray jsonArray, final IOkGoListener mIOkGoListener) {
        // DELETE that carries the JSON array as its request body.
        OkGo.delete(url).upJson(jsonArray)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("DeleteRequestJsonArr失败：","--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    public static void onPutRequest(String url, final IOkGoListener mIOkGoListener) {
        // PUT with no body.
        OkGo.put(url)
                .execute(new JsonCallback<HttpResponse<String>>() {
                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("失败：", "--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }

    /**
     * PUT with a JSON object body; its failures log under the same generic tag as onPutRequest.
     */
    public static void onPutRequest_JsonObject(String url, final JSONObject jsonObject, final IOkGoListener mIOkGoListener) {
        OkGo.put(url).upJson(jsonObject)
                .execute(new JsonCallback<HttpResponse<String>>() {

                    @Override
                    public void onSuccess(HttpResponse httpResponse, Call call, Response response) {
                        mIOkGoListener.onResult(HttpResponseCode.Result_OK, httpResponse.jsonData);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("失败：", "--->" + e.getMessage());
                        super.onError(call, response, e);
                        mIOkGoListener.onResult(HttpResponseCode.Result_ERROR, e.getMessage());
                    }

                });
    }
}
