/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old libammsdk layout), which no
 * registry here serves: a shared web page link.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
