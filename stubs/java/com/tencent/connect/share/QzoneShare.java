/*
 * Stand-in for the QQ open SDK (com.tencent.connect.share), which no registry here serves: the
 * keys and types of a share to Qzone (the image key holds a list of image URLs).
 */
package com.tencent.connect.share;

public class QzoneShare {

    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;

    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

    private QzoneShare() {
    }
}
