package com.velvaren.credit.login;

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
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ and Weibo login. After the SDK has authorized the user, the app's account is looked up the
 * same way wxapi.WXEntryActivity does it for WeChat: api/user/userinfo with the account type (1 QQ,
 * 2 Weibo) and the user's key there. An unbound key opens CBindAccountActivity; a bound one is
 * stored in sp, api/getuserinfo is fetched, and the login success broadcast
 * com.velvaren.group.loginsucc is sent.
 */
public class QQSINALogin {
	private static final String TAG = "QQSINALogin";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/** Account type sent to the backend for a QQ login. */
	private static final String TYPE_QQ = "1";
	/** Account type sent to the backend for a Weibo login. */
	private static final String TYPE_SINA = "2";

	/**
	 * When true, the activity is finished once the login succeeded; the login screen closes
	 * itself on the success broadcast.
	 */
	private boolean finishOnSuccess;
	private Activity mActivity;
	private SsoHandler mSsoHandler;
	private Tencent mTencent;
	private SharePreferenceUtil sp;
	private RequestQueue requestQueue;

	/**
	 * QQ's answer to the login; the host hands it on from onActivityResult (request 11101)
	 * through Tencent.onActivityResultData.
	 */
	public IUiListener loginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			if (!(response instanceof JSONObject) || ((JSONObject) response).length() == 0) {
				toast("QQ登录失败");
				return;
			}
			JSONObject json = (JSONObject) response;
			String openId = json.optString("openid");
			String token = json.optString("access_token");
			String expires = json.optString("expires_in");
			if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
				toast("QQ登录失败");
				return;
			}
			mTencent.setOpenId(openId);
			mTencent.setAccessToken(token, expires);
			getQQNickName(openId);
		}

		@Override
		public void onError(UiError e) {
			MyLog.e(TAG, "QQ login error: " + e.errorMessage);
			toast(TextUtils.isEmpty(e.errorMessage) ? "QQ登录失败" : "QQ登录失败：" + e.errorMessage);
		}

		@Override
		public void onCancel() {
			toast("已取消QQ登录");
		}
	};

	public QQSINALogin(boolean finishOnSuccess, Activity activity, SsoHandler ssoHandler) {
		this.finishOnSuccess = finishOnSuccess;
		this.mActivity = activity;
		this.mSsoHandler = ssoHandler;
		this.sp = new SharePreferenceUtil(activity, "CreditLocalCache");
		this.mTencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
	}

	/**
	 * Starts the login: 1 = QQ, 2 = Weibo; other values do nothing.
	 */
	public void doLogin(int which) {
		switch (which) {
			case 1:
				// A third-party account has no login password of its own to change.
				sp.setIsOtherLogin(1);
				mTencent.login(mActivity, "all", loginListener);
				break;
			case 2:
				if (mSsoHandler == null) {
					toast("微博登录失败");
					return;
				}
				sp.setIsOtherLogin(1);
				mSsoHandler.authorize(new WeiboAuthListener() {
					@Override
					public void onComplete(Bundle values) {
						Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
						if (accessToken != null && accessToken.isSessionValid()) {
							String uid = accessToken.getUid();
							String name = values.getString("userName");
							postThirdLogin(TextUtils.isEmpty(name) ? uid : name, TYPE_SINA, uid);
						} else {
							String code = values.getString("code");
							MyLog.e(TAG, "Weibo login failed, code " + code);
							toast("微博登录失败");
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {
						MyLog.e(TAG, "Weibo login error: " + e.getMessage());
						toast(TextUtils.isEmpty(e.getMessage()) ? "微博登录失败" : "微博登录失败：" + e.getMessage());
					}

					@Override
					public void onCancel() {
						toast("已取消微博登录");
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the QQ nickname (used when a new account is made on binding), then looks the user up.
	 * Without a nickname the openid stands in for it.
	 */
	private void getQQNickName(final String openId) {
		UserInfo userInfo = new UserInfo(mActivity, mTencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				String nickName = openId;
				if (response instanceof JSONObject) {
					String name = ((JSONObject) response).optString("nickname");
					if (!TextUtils.isEmpty(name)) {
						nickName = name;
					}
				}
				postThirdLogin(nickName, TYPE_QQ, openId);
			}

			@Override
			public void onError(UiError e) {
				postThirdLogin(openId, TYPE_QQ, openId);
			}

			@Override
			public void onCancel() {
				postThirdLogin(openId, TYPE_QQ, openId);
			}
		});
	}

	/**
	 * api/user/userinfo: sign = type + key + timespan + sKey.
	 */
	private void postThirdLogin(final String nickName, final String type, final String key) {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, mActivity);
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("type", type);
		map.put("key", key);
		map.put("sign", CipherUtil.generatePassword(type + key + timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/userinfo",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						try {
							JSONObject jsonObject = new JSONObject(text);
							if (jsonObject.getString("Result").equals("1")) {
								String returnValue = jsonObject.optString("ReturnValue");
								if (TextUtils.isEmpty(returnValue) || returnValue.equals("null")) {
									// Not bound yet: bind the key to a phone number first.
									Intent intent = new Intent(mActivity, CBindAccountActivity.class);
									intent.putExtra("key", key);
									intent.putExtra("nickName", nickName);
									intent.putExtra("type", type);
									mActivity.startActivity(intent);
								} else {
									JSONObject user = jsonObject.getJSONObject("ReturnValue");
									sp.setUserId(user.optString("Id"));
									sp.setName(user.optString("Name"));
									sp.setTempPasswd(user.optString("TempPassWord"));
									sp.setUserState(user.optInt("Types"));
									sp.setIsShowClient(user.optBoolean("IsShowUrl", false));
									getUserInfoLog(user.getString("Id"), user.getString("TempPassWord"));
								}
							} else {
								toast(jsonObject.optString("Msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toast("网络请求异常");
					}
				}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * api/getuserinfo (the signing-bank record), then the login success broadcast either way.
	 */
	private void getUserInfoLog(String id, String tempPsd) {
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("exchangeid", "2");
		map.put("userid", id);
		map.put("temppass", tempPsd);
		map.put("sign", CipherUtil.generatePassword("2" + id + tempPsd + timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/getuserinfo",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("Result").equals("1")) {
								JSONObject bank = jsonObject.getJSONObject("ReturnValue");
								sp.setSignBankName(bank.getString("SigningBankName"));
								sp.setSignBankCard(bank.getString("SigningBankCard"));
								sp.setSignBankId(bank.getString("SigningBankCode"));
							} else if (!jsonObject.optString("errorCode").equals("3006")) {
								toast(jsonObject.optString("Msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loginSucceeded();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loginSucceeded();
					}
				}, map, new boolean[] { true });
		requestQueue.add(postRequest);
	}

	private void loginSucceeded() {
		mActivity.sendBroadcast(new Intent("com.velvaren.group.loginsucc"));
		if (finishOnSuccess) {
			mActivity.finish();
		}
	}

	private void toast(final String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
