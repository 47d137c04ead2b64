/*
 * Intermediate reply whose toLzyResponse copies all three fields into a new HttpResponse;
 * JsonCallback sets only jsonData, so err_msg arrives as null rather than the empty string.
 */
package com.talveria.ecmohostore.okhttp;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    private static final long serialVersionUID = -1477609349345966116L;
    public int err_code; //本次请求的状态码
    public String err_msg;     //本次请求的状态信息
    public String jsonData;      //本次请求的服务器响应内容


    public HttpResponse toLzyResponse() {
        HttpResponse lzyResponse = new HttpResponse();
        lzyResponse.err_code = err_code;
        lzyResponse.err_msg = err_msg;
        lzyResponse.jsonData = jsonData;
        return lzyResponse;
    }
}
