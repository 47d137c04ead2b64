// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class PutRequest extends BaseRequest {
    public PutRequest(String url) { super("PUT", url); }

    /** With neither params nor JSON an empty body is sent. */
    @Override
    protected RequestBody body() {
        RequestBody b = super.body();
        return b != null ? b : RequestBody.create(null, new byte[0]);
    }
}
