/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old libammsdk layout), which no
 * registry here serves: the app's handle on WeChat (made by WXAPIFactory). WeChat is not installed
 * here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /** Registers the app id with WeChat; true when accepted. */
    boolean registerApp(String appId);

    /**
     * Hands an answer carried by the intent (see BaseResp.toBundle) to the handler.
     *
     * @return false when the intent carries none
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    /** Sends a request to WeChat; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
