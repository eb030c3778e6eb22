/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old libammsdk layout), which no
 * registry here serves: WeChat's answer to a request. WeChat hands it to the app's WXEntryActivity
 * in the intent's extras; toBundle() writes those extras (with the KEY_* names), so a test can
 * start WXEntryActivity as WeChat would, and IWXAPI.handleIntent() reads them back.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {

    /** Result codes in errCode. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }

    public static final String KEY_TYPE = "wxapi_resp_type";
    public static final String KEY_ERR_CODE = "wxapi_resp_err_code";
    public static final String KEY_ERR_STR = "wxapi_resp_err_str";
    public static final String KEY_TRANSACTION = "wxapi_resp_transaction";

    public int errCode;
    public String errStr;
    public String transaction;

    /** 1 = sign-in (SendAuth), 2 = share (SendMessageToWX). */
    public abstract int getType();

    /** Writes this answer as intent extras. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    /** Reads the answer back from intent extras. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
