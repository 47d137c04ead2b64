// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class GetRequest extends BaseRequest {
    public GetRequest(String url) { super("GET", url); }

    /** No body: params go into the URL query, upJson is ignored. */
    @Override
    protected RequestBody body() { return null; }
}
