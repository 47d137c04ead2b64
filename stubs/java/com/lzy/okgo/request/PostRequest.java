// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
package com.lzy.okgo.request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest {
    public PostRequest(String url) { super("POST", url); }

    /** With neither params nor JSON an empty form is sent. */
    @Override
    protected RequestBody body() {
        RequestBody b = super.body();
        return b != null ? b : new FormBody.Builder().build();
    }
}
