// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
package com.lzy.okgo;

import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    /** The one client all requests share. */
    public static final OkHttpClient client = new OkHttpClient();

    public static GetRequest get(String url) { return new GetRequest(url); }

    public static PostRequest post(String url) { return new PostRequest(url); }

    public static PutRequest put(String url) { return new PutRequest(url); }

    public static DeleteRequest delete(String url) { return new DeleteRequest(url); }
}
