// Plain stand-in for the WeChat SDK: WeChat sign-in, sharing and payment are not available here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
