/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves. QQ is not
 * installed here: sign-in and sharing report an error ("未安装QQ") to their listener. A sign-in
 * answer delivered to onActivityResult (request code REQUEST_LOGIN, the extra KEY_RESPONSE holding
 * the answer's JSON) is handed to the listener, so a test can play the QQ app's part.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Request code of the QQ sign-in screen (the app checks for 11101). */
    public static final int REQUEST_LOGIN = 11101;
    /** Extra of the sign-in answer: its JSON text (openid, access_token, expires_in). */
    public static final String KEY_RESPONSE = "key_response";
    /** errorCode of the "not installed" error. */
    public static final int ERROR_NOT_INSTALLED = -6;

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    /** The handle for this app id (QQ would check it; nothing does here). */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Signs in with QQ; without the QQ app the listener gets an error. */
    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    /** @param expiresIn seconds the token stays valid */
    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    /** The sign-in, for UserInfo. */
    public QQToken getQQToken() {
        return mToken;
    }

    /** Shares to a QQ chat; without the QQ app the listener gets an error. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /** Shares to Qzone; without the QQ app the listener gets an error. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /**
     * Hands a sign-in answer from onActivityResult to the listener: the answer's JSON when the
     * result carries one, a cancel otherwise.
     *
     * @return whether the result belonged to a QQ sign-in
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        String response = data != null ? data.getStringExtra(KEY_RESPONSE) : null;
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "返回数据格式错误", response));
        }
        return true;
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", "请先安装QQ客户端"));
        }
    }
}
