/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.exception), which no registry here serves: why
 * a Weibo sign-in failed.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
