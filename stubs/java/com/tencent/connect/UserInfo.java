/*
 * Stand-in for the QQ open SDK (com.tencent.connect), which no registry here serves: reads the
 * signed-in QQ user's profile (nickname...). That is a call to QQ's servers, which can't be reached
 * here, so the listener gets an error (and without a valid sign-in, an error saying so).
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (mToken == null || !mToken.isSessionValid()) {
            listener.onError(new UiError(-1, "未登录QQ", "no valid QQ sign-in"));
        } else {
            listener.onError(new UiError(-2, "无法连接QQ服务", "QQ's servers can't be reached here"));
        }
    }
}
