/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.share), which no registry here serves: the
 * app's handle for sharing to the Weibo app (made by WeiboShareSDK).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    /** Registers the app key with the Weibo app; false when the app is missing. */
    boolean registerApp();

    /** Hands the share to the Weibo app; false when it could not. */
    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
