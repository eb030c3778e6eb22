/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.constant), which no registry here serves: the
 * result codes of a share (BaseResponse.errCode).
 */
package com.sina.weibo.sdk.constant;

public final class WBConstants {

    private WBConstants() {
    }

    public interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }
}
