/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.share), which no registry here serves: the
 * Weibo app's answer to a share (errCode is one of WBConstants.ErrorCode).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;
}
