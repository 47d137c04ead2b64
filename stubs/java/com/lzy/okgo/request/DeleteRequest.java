// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
package com.lzy.okgo.request;

/** With neither params nor JSON the DELETE is sent without a body. */
public class DeleteRequest extends BaseRequest {
    public DeleteRequest(String url) { super("DELETE", url); }
}
