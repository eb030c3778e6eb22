/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.share), which no registry here serves. The
 * Weibo app is not installed here: registering fails, and a share is not sent; the user is told
 * to install Weibo, as the SDK does without the app.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NotInstalledApi();
    }

    private static class NotInstalledApi implements IWeiboShareAPI {
        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
            if (activity != null) {
                Toast.makeText(activity, "未安装微博客户端，请先安装微博", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
}
