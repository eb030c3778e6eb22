/*
 * Stand-in for the QQ open SDK (com.tencent.connect.share), which no registry here serves: the
 * keys and types of a share to a QQ chat. The key strings are the ones the app also writes as
 * literals (title, targetUrl, summary, imageUrl, appName, req_type = 1 for the default share).
 */
package com.tencent.connect.share;

public class QQShare {

    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    private QQShare() {
    }
}
