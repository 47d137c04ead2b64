// Plain stand-in for the WeChat SDK: WeChat sign-in, sharing and payment are not available here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;

        private ErrCode() {
        }
    }
}
