/*
 * Receives callbacks from the WeChat SDK and, for a successful auth response, runs four chained
 * HTTP requests: code to access token, token to profile, profile to the app's own login, then
 * login to bank details. Each step starts from the previous step's success listener, so the order
 * is fixed. The preference store and request queue are created only in getWXToken and shared by
 * the later steps, which therefore must not run before it. The chain ends by storing user and bank
 * fields and sending a login broadcast, or by opening the bind-account screen.
 */
package com.velvaren.credit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.activity.CBindAccountActivity;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Handle to the WeChat SDK, created in onCreate and reused by onNewIntent to dispatch later
	 * intents.
	 */
	private IWXAPI api;
	/**
	 * Set in getWXToken; the login and bank-detail responses write user and bank fields into it.
	 */
	private SharePreferenceUtil sp;

	/**
	 * Also set in getWXToken and shared by all four chained requests.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		// Registers the app before handleIntent, which parses the launching intent and calls back
		// onReq or onResp on this activity.
		api.registerApp("YOUR_WX_APP_ID");

		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one, then dispatches
		// it the same way onCreate does.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only the two listed request types close the activity; any other type leaves it open.
		switch (req.getType()) {
		// get message from WeChat
		case 3:
			this.finish();
			break;
		// show message from WeChat
		case 4:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// finish only schedules closing; the rest of this method, including starting the token
		// request, still runs.
		this.finish();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
			// auth (login)
			case 1:
				// The auth response's token field carries the code that the URL below exchanges
				// for an access token.
				String code = ((SendAuth.Resp) resp).token;
				String getToken = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ "YOUR_WX_APP_ID"
						+ "&secret="
						+ "YOUR_WX_APP_SECRET"
						+ "&code="
						+ code
						+ "&grant_type=authorization_code";
				getWXToken(getToken);
				break;
			// share message
			case 2:
				Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			break;
		// A user cancel shows the same toast as a failed send, whatever the response type.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * First step of the login chain: GETs the token URL, reads access_token and openid, and passes
	 * them to getUserInfo; a missing field or a network error ends the chain with a toast.
	 */
	private void getWXToken(String getToken) {
		sp = new SharePreferenceUtil(this, "CreditLocalCache");
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		Map<String, String> map = new HashMap<String, String>();
		MyRequest postRequest = new MyRequest(Request.Method.GET, getToken,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						try {
							JSONObject json = new JSONObject(text);
							String access_token = json.getString("access_token");
							String openid = json.getString("openid");
							getUserInfo(access_token, openid);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(WXEntryActivity.this, "登录失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WXEntryActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				}, map, 1);
		requestQueue.add(postRequest);
	}

	/**
	 * Second step: fetches the profile and passes its nickname and unionid to postThirdLogin with
	 * type "3"; it relies on the request queue set in getWXToken.
	 */
	private void getUserInfo(String access_token, String openid) {
		String geturl = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ access_token + "&openid=" + openid;
		Map<String, String> map = new HashMap<String, String>();
		MyRequest postRequest = new MyRequest(Request.Method.GET, geturl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						MyLog.d("cc", "text : " + text);
						try {
							JSONObject json = new JSONObject(text);
							// This local openid shadows the parameter and holds the unionid field;
							// getString throws if either field is absent, which lands in the
							// catch.
							String openid = json.getString("unionid");
							String name = json.getString("nickname");
							postThirdLogin(name, "3", openid);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(WXEntryActivity.this, "登录失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WXEntryActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				}, map, 1);
		requestQueue.add(postRequest);
	}

	/**
	 * Third step: logs in to the app's own server with the WeChat-derived key. The sign is
	 * generatePassword over type, key, timespan and AppConfig.sKey joined in that order, e.g. type
	 * "3", key "u9", timespan "t1" gives "3u9t1" followed by sKey.
	 */
	private void postThirdLogin(final String nickName, final String type,
			final String key) {
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("type", type);
		map.put("key", key);
		String sign = CipherUtil.generatePassword(type + key + timespan + AppConfig.sKey);
        map.put("sign", sign);
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/user/userinfo", new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						try {
							JSONObject jsonObject = new JSONObject(text);
							if (jsonObject.getString("Result").equals("1")) {
								// Android's getString returns the text "null" for a JSON null, so
								// both that and an empty value open the bind-account screen with
								// key, nickname and type.
								if (TextUtils.isEmpty(jsonObject
										.getString("ReturnValue"))
										|| jsonObject.getString("ReturnValue")
												.equals("null")) {
									Intent intent = new Intent(
											WXEntryActivity.this, CBindAccountActivity.class);
									intent.putExtra("key", key);
									intent.putExtra("nickName", nickName);
									intent.putExtra("type", type);
									startActivity(intent);
								} else {
									JSONObject jsonObject2 = jsonObject
											.getJSONObject("ReturnValue");
									// optString, optInt and optBoolean default to empty, 0 and
									// false when a field is missing, but getString below throws
									// instead, so user fields may be stored while the last step is
									// skipped.
									sp.setUserId(jsonObject2.optString("Id"));
									sp.setName(jsonObject2.optString("Name"));
									sp.setTempPasswd(jsonObject2
											.optString("TempPassWord"));
									sp.setUserState(jsonObject2.optInt("Types"));
									sp.setIsShowClient(jsonObject2
											.optBoolean("IsShowUrl", false));
									getUserInfoLog(jsonObject2.getString("Id"), jsonObject2.getString("TempPassWord"));
								}
							} else {
								Toast.makeText(WXEntryActivity.this,
										jsonObject.getString("Msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A parse failure here only prints the trace; no toast and no
							// broadcast follow.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WXEntryActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * Last step: fetches bank fields with exchangeid "2", signed over "2", id, temporary password,
	 * timespan and sKey joined in that order.
	 */
	private void getUserInfoLog(String id, String tempPsd) {
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("exchangeid", "2");
		map.put("userid", id);
		map.put("temppass", tempPsd);
		String sign = CipherUtil.generatePassword("2" + id + tempPsd
				+ timespan + AppConfig.sKey);
		map.put("sign", sign);
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/getuserinfo", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (new JSONObject(response).getString("Result")
									.equals("1")) {
								JSONObject jsonObject2 = new JSONObject(response)
										.getJSONObject("ReturnValue");
								String SigningBankName = jsonObject2
										.getString("SigningBankName");
								String SigningBankCard = jsonObject2
										.getString("SigningBankCard");
								String SigningBankCode = jsonObject2
										.getString("SigningBankCode");
								sp.setSignBankName(SigningBankName);
								sp.setSignBankCard(SigningBankCard);
								sp.setSignBankId(SigningBankCode);
							} else {
								// Any non-success other than error code 3006 shows the server's
								// Msg; that code is passed over silently.
								if (!new JSONObject(response).getString(
										"errorCode").equals("3006")) {
									Toast.makeText(WXEntryActivity.this,
											new JSONObject(response)
													.getString("Msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
							// The login broadcast follows both the success and non-success
							// branches, and is also sent on a network error, but not when parsing
							// throws.
							Intent intent = new Intent();
							intent.setAction("com.velvaren.group.loginsucc");
							sendBroadcast(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Intent intent = new Intent();
						intent.setAction("com.velvaren.group.loginsucc");
						sendBroadcast(intent);
					}
				}, map, new boolean[] { true });
		requestQueue.add(postRequest);
	}

}
