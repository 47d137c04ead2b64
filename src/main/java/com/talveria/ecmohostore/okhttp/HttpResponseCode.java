/*
 * Result codes passed to IOkGoListener.onResult: 0 for success, 1 for failure.
 */
package com.talveria.ecmohostore.okhttp;

public class HttpResponseCode {

    public static int Result_OK = 0;
    public static int Result_ERROR = 1;
}
