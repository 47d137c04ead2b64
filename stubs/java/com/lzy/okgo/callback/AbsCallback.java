// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/** convertSuccess runs on the OkHttp thread; onSuccess, onCacheSuccess and onError on the main looper. */
public abstract class AbsCallback<T> {
    /** Called on the caller's thread before the request is sent. */
    public void onBefore(BaseRequest request) {}

    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onCacheSuccess(T t, Call call) {}

    /** call and response may be null (request not built / no reply). */
    public void onError(Call call, Response response, Exception e) {}
}
