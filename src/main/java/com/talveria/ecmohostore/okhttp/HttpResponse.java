/*
 * Serializable reply holder filled by SimpleResponse.toLzyResponse; callers of the request layer
 * read jsonData, the raw response body text.
 */
package com.talveria.ecmohostore.okhttp;

import java.io.Serializable;

public class HttpResponse<T> implements Serializable {

    private static final long serialVersionUID = 5213230387175987834L;

    public int err_code;
    public String err_msg = "";
    public String jsonData = "";

    public T data;

}
