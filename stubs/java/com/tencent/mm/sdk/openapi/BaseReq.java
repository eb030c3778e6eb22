/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old libammsdk layout), which no
 * registry here serves: a request to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    /** The caller's id for the request, handed back in the response. */
    public String transaction;

    /** 1 = sign-in (SendAuth), 2 = share (SendMessageToWX). */
    public abstract int getType();
}
