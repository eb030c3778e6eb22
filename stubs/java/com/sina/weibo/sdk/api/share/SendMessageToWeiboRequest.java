/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.share), which no registry here serves: a
 * share request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {

    /** The caller's id for the request, handed back in the response. */
    public String transaction;
    public WeiboMessage message;
}
