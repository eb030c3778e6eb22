package com.velvaren.credit.util;

import android.content.Context;
import android.widget.Toast;

import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat login: sends the authorization request to WeChat, whose answer arrives in
 * wxapi.WXEntryActivity.onResp (type 1, the code in SendAuth.Resp.token), which then signs in to
 * the app's account.
 */
public class ShareUtils {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private Context context;
	private IWXAPI api;

	public ShareUtils(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
	}

	/**
	 * Asks WeChat for a login code (scope snsapi_userinfo). Without WeChat installed only a toast
	 * is shown.
	 */
	public void loginToWeixin() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "登录失败，请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		// A third-party account has no login password of its own to change.
		new SharePreferenceUtil(context, "CreditLocalCache").setIsOtherLogin(1);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "credit_wx_login";
		api.sendReq(req);
	}
}
