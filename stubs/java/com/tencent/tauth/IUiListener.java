/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves: told how a
 * sign-in or share ended (the older three-method form the app implements).
 */
package com.tencent.tauth;

public interface IUiListener {
    /** @param response the answer, a JSONObject */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
