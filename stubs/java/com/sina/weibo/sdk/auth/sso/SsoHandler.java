/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.auth.sso), which no registry here serves: the
 * Weibo sign-in. The Weibo app is not installed here, so authorize() reports a WeiboException to
 * its listener at once and starts no sign-in screen.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Signs in through the Weibo app; without it the listener gets a WeiboException. */
    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("未安装微博客户端，无法授权"));
        }
    }

    /**
     * Takes the Weibo app's sign-in answer from the screen's onActivityResult. authorize() never
     * starts the Weibo app here, so no result is ever one of its answers and nothing is handed on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
