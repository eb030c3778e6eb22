/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old libammsdk layout), which no
 * registry here serves: signing in with WeChat. The answer carries the one-time code in "token"
 * (the field name of the old SDK the app reads).
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendAuth {

    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        /** What is asked for, e.g. "snsapi_userinfo". */
        public String scope;
        /** The caller's value, handed back in the answer. */
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public static final String KEY_TOKEN = "wxapi_sendauth_resp_token";
        public static final String KEY_STATE = "wxapi_sendauth_resp_state";

        /** The code to exchange for an access token. */
        public String token;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_TOKEN, token);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            token = bundle.getString(KEY_TOKEN);
            state = bundle.getString(KEY_STATE);
        }
    }
}
