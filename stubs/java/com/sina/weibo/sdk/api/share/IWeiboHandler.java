/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.share), which no registry here serves:
 * what receives the Weibo app's answers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Told how a share ended. */
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
