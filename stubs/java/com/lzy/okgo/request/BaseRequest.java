// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
//
// Body rules: upJson sets an application/json body; otherwise params become an
// application/x-www-form-urlencoded body (GET has no body: its params go into the URL query).
// When both params and upJson are set, this stand-in sends the JSON as the body and the params
// in the URL query. Any params not sent in a form body are appended to the URL query.
//
// Delivery: the call is enqueued; a non-2xx reply, a failed connection, a URL OkHttp rejects or a
// throwing convertSuccess is an error. onSuccess / onCacheSuccess / onError run on the main looper.
// With CacheMode.REQUEST_FAILED_READ_CACHE (and a cacheKey) each converted result is kept in a
// static in-memory map; a later failing request with that key gets it through onCacheSuccess.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** cacheKey -> {result, expiry time in ms (Long)}. */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    protected final String method;
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected String json;
    protected CacheMode cacheMode;
    protected String cacheKey;
    /** Lifetime of a cache entry in ms; -1 means it never expires. */
    protected long cacheTime = -1;

    protected BaseRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public BaseRequest params(HttpParams p) {
        if (p != null) params.entries().putAll(p.entries());
        return this;
    }

    public BaseRequest upJson(JSONObject o) {
        json = o == null ? null : o.toString();
        return this;
    }

    public BaseRequest upJson(JSONArray a) {
        json = a == null ? null : a.toString();
        return this;
    }

    public BaseRequest cacheMode(CacheMode mode) { cacheMode = mode; return this; }

    public BaseRequest cacheKey(String key) { cacheKey = key; return this; }

    public BaseRequest cacheTime(long ms) { cacheTime = ms; return this; }

    /** JSON body, else a form body of the params, else null (no body). */
    protected RequestBody body() {
        if (json != null) return RequestBody.create(JSON, json);
        if (params.entries().isEmpty()) return null;
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entries().entrySet()) form.add(e.getKey(), e.getValue());
        return form.build();
    }

    private Request buildRequest() throws IOException {
        RequestBody body = body();
        StringBuilder u = new StringBuilder(url);
        if (!(body instanceof FormBody)) {
            boolean hasQuery = url.indexOf('?') >= 0;
            for (Map.Entry<String, String> e : params.entries().entrySet()) {
                u.append(hasQuery ? '&' : '?').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                hasQuery = true;
            }
        }
        return new Request.Builder().url(u.toString()).method(method, body).build();
    }

    private boolean caching() {
        return cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && cacheKey != null;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        Call call;
        try {
            call = OkGo.client.newCall(buildRequest());
        } catch (Exception e) {
            fail(callback, null, null, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callback, c, null, e);
            }

            @Override
            public void onResponse(final Call c, final Response r) {
                final T t;
                try {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " " + r.message());
                    t = callback.convertSuccess(r);
                } catch (Exception e) {
                    fail(callback, c, r, e);
                    return;
                } finally {
                    r.close();
                }
                if (caching() && t != null) {
                    long expiry = cacheTime == -1 ? Long.MAX_VALUE : System.currentTimeMillis() + cacheTime;
                    CACHE.put(cacheKey, new Object[]{t, expiry});
                }
                main(() -> callback.onSuccess(t, c, r));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void fail(final AbsCallback<T> callback, final Call c, final Response r, final Exception e) {
        Object[] kept = caching() ? CACHE.get(cacheKey) : null;
        if (kept != null && System.currentTimeMillis() < (Long) kept[1]) {
            final T t = (T) kept[0];
            main(() -> callback.onCacheSuccess(t, c));
        } else {
            main(() -> callback.onError(c, r, e));
        }
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
