// Plain stand-in for the WeChat SDK: WeChat sign-in, sharing and payment are not available here.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
