/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.auth), which no registry here serves: told how
 * a Weibo sign-in ended.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    /** @param values the answer: uid, access_token, expires_in (see Oauth2AccessToken) */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
