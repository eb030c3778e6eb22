/*
 * Lets a user set a login password with a phone number and an SMS code, then logs in with the new
 * password right away. The code button calls api/user/getcode and starts a once-a-second countdown
 * on a Handler, and an SmsObserver feeds the received code into the code field through a second
 * Handler. Confirming runs checkCondition, then setLoginPwd (api/user/findpass); on success
 * goLogin (api/user/login) stores the account into sp and queues getUserInfo (api/getuserinfo),
 * which stores bank and ID data and broadcasts "com.velvaren.group.loginsucc". Every request adds
 * a "sign" made by CipherUtil.generatePassword over its values, a timespan and AppConfig.sKey. The
 * loading view is shown by setLoginPwd and goLogin and hidden on their failures or on any
 * getUserInfo response.
 */
package com.velvaren.credit.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.bean.Uservo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.parse.UserParse;
import com.velvaren.credit.service.SmsObserver;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类描述：设置登录密码
 */
public class CSetLoginPwdActivity extends CBaseActivity implements
		View.OnClickListener {
	private EditTextWithClearButon etWeipanPhone; 		// 手机号码
	private EditTextWithClearButon mAuthCode; 			// 验证码
	private EditTextWithClearButon etWeipanPsd; 		// 登录密码
	private EditTextWithClearButon etSureWeipanpsd; 	// 确认登录密码
	private TextView commonTitle; 		// 页面标题
	private ImageView leftIcon; 		// 返回
	private ImageView ivWeipanPsd; 		// 小眼睛
	private ImageView ivSureWeipanPsd; 	// 小眼睛
	private TextView resendCode; 		// 发送验证码
	private TextView nextStep; 			// 完成
	private LinearLayout loading; 		// 加载
	/**
	 * Parity toggles the eye: an odd count means the next click shows the password as plain text,
	 * an even count masks it again.
	 */
	private int clickTotal1 = 1; 		// 小眼睛的点击次
	/**
	 * Same parity rule as clickTotal1, for the confirm field.
	 */
	private int clickTotal2 = 1; 		// 小眼睛的点击次
	private String phoneTxt; 			// 手机号码
	private String code; 				// 短信验证码
	private String pwd; 				// 登录密码
	private String pwdsure;				// 确认登录密码
	private SmsObserver mObserver;		// 短信内容监听
	/**
	 * The "what" value of countdown messages posted to handler.
	 */
	private final int REFLESH = 2; 		// 任务状态（2：倒计时）
	/**
	 * Seconds left on the resend countdown; it is restored to 59 when the countdown ends.
	 */
	private int timer = 59; 			// 倒计时的时间
	private RequestQueue requestQueue; 	// 请求队列
	private Intent intent; 				// 页面间筛值的意图
	/**
	 * Shared by getCode and handler; each countdown tick obtains a fresh Message into it.
	 */
	private Message message;			// 传递消息

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_set_loginpwd);
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(
				Request.Method.GET, CSetLoginPwdActivity.this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.login_weipan_title);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		etWeipanPhone = (EditTextWithClearButon) findViewById(R.id.et_weipan_phone);
		mAuthCode = (EditTextWithClearButon) findViewById(R.id.weipan_identifying_code);
		resendCode = (TextView) findViewById(R.id.weipan_resend_code);
		etWeipanPsd = (EditTextWithClearButon) findViewById(R.id.et_weipan_psd);
		etSureWeipanpsd = (EditTextWithClearButon) findViewById(R.id.et_sure_weipan_psd);
		ivWeipanPsd = (ImageView) findViewById(R.id.iv_weipan_psd);
		ivSureWeipanPsd = (ImageView) findViewById(R.id.iv_sure_weipan_psd);
		nextStep = (TextView) findViewById(R.id.tv_weipan_sure);
		loading = (LinearLayout) findViewById(R.id.layout_loading);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		resendCode.setOnClickListener(this);
		ivWeipanPsd.setOnClickListener(this);
		ivSureWeipanPsd.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		// 登录密码
		etWeipanPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ivWeipanPsd.setVisibility(View.VISIBLE);
				} else {
					ivWeipanPsd.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 确认登录密码
		etSureWeipanpsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ivSureWeipanPsd.setVisibility(View.VISIBLE);
				} else {
					ivSureWeipanPsd.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 类描述：自动填入读取到的短信验证码
	 */

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Only what == 1 is handled, and obj must then be a String code, or the cast throws.
			if (msg.what == 1) {
				String code = (String) msg.obj;
				mAuthCode.setText(code);
			}
		}

	};

	@Override
	protected void processLogic() {
		/** 创建短信内容监听 */
		mObserver = new SmsObserver(this, mHandler);
		/** 注册短信变化监听 */
		Uri uri = Uri.parse("content://sms");
		this.getContentResolver().registerContentObserver(uri, true, mObserver);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFLESH:
				// The text shows timer before it is decremented: the first tick shows 59, and on
				// the tick that shows 1 the timer hits 0 and the text is replaced at once, so 59
				// down to 2 stay visible.
				resendCode.setText("已发送(" + timer + ")");
				timer--;
				if (timer == 0) {
					resendCode.setText(R.string.regpage_phone_sendagain);
					resendCode.setClickable(true);
					resendCode.setBackgroundColor(getResources().getColor(
							R.color.white));
					timer = 59;
				} else {
					// Each tick reposts itself one second later until the timer reaches 0, which
					// ends the chain.
					message = handler.obtainMessage();
					message.what = REFLESH;
					handler.sendMessageDelayed(message, 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	// 获取短信
	private void getCode() {
		// 获取code
		resendCode.setClickable(false);
		resendCode.setBackgroundColor(getResources().getColor(R.color.app_bg));
		// The phone number is trimmed here, while onClick checks it untrimmed.
		final String phoneNum = etWeipanPhone.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("mobile", phoneNum); 		// 用户手机号码
		map.put("type", "0");				// type
		map.put("userid", sp.getUserId());	// 用户id
		// The sign concatenates userid, mobile, type "0", timespan and AppConfig.sKey in that
		// order; a change to any of those parameter values must be made here as well.
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()+phoneNum+"0" + timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/user/getcode", new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						Log.d("cc", "text    " + text);
						try {
							// A Result of "1" counts as success; any other Result shows the
							// server's Msg and re-enables the button.
							if (new JSONObject(text).getString("Result")
									.equals("1")) { // 请求成功
								resendCode
										.setText(getResources().getText(
												R.string.remind_code));
								resendCode.setClickable(false);
								message = handler.obtainMessage();
								message.what = REFLESH;
								// The first countdown tick fires one second after a successful
								// send.
								handler.sendMessageDelayed(message, 1000);
							} else {
								resendCode.setClickable(true);
								showShortToast(new JSONObject(text)
										.getString("Msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// If the reply is not valid JSON, or Result or Msg is missing, the
							// button becomes clickable again.
							resendCode.setClickable(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the button regains both clickability and its white
						// background.
						resendCode.setClickable(true);
						resendCode.setBackgroundColor(getResources().getColor(
								R.color.white));
						showShortToast("验证码发送失败");
					}
				}, map);
		requestQueue.add(postRequest);
	}

	// 设置登录密码
	private void setLoginPwd() {
		loading.setVisibility(View.VISIBLE); 	// 加载
		final String mobile = etWeipanPhone.getText().toString().trim();
		String code = mAuthCode.getText().toString().trim();
		// The confirm field supplies the new password; checkCondition has already required it to
		// equal the password field.
		final String newpwd = etSureWeipanpsd.getText().toString().trim();
		String type = "0";
		String timespan = Utils.getTimespan(); 	// 时间戳
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", mobile); 				// 用户手机号码
		map.put("code", code);
		map.put("newpass", newpwd);
		map.put("type", type);
		map.put("timespan", timespan);
		// The sign string concatenates name, code, newpass, type and timespan in parameter order,
		// followed by AppConfig.sKey.
		map.put("sign", CipherUtil.generatePassword(mobile +
						code + newpwd + type + timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/user/findpass", new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						try {
							if (new JSONObject(text).getString("Result")
									.equals("1")) { 	// 请求成功
								showShortToast("设置登陆密码成功");
								// goLogin only queues the login request, so finish() runs before
								// its reply; the later callbacks still write to sp and send the
								// broadcast.
								goLogin(mobile,newpwd); // 用户登录
								finish();
							} else {
								loading.setVisibility(View.GONE); 	// 结束加载
								showShortToast(new JSONObject(text)
										.getString("Msg"));
							}
						} catch (JSONException e) {
							loading.setVisibility(View.GONE); 		// 结束加载
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.setVisibility(View.GONE); 		// 结束加载
						showShortToast("设置登陆密码失败");
					}
				}, map);
		requestQueue.add(postRequest);
	}

	// 登陆
	private void goLogin(final String mobile, final String newpwd) {
		loading.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();

		map.put("timespan", timespan);
		map.put("loginame", mobile);
		map.put("password", newpwd);
		// The same IP value has to appear in the ip parameter and inside the sign, so it is read
		// once for each.
		map.put("ip", Utils.getLocalIpAddress(this));
		map.put("type", "2");
		map.put("sign",
				CipherUtil.generatePassword(mobile + newpwd
						+ Utils.getLocalIpAddress(this) + "2" + timespan
						+ AppConfig.sKey));

		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/login",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						try {
							if (new JSONObject(text).getString("Result").equals("1")) {
								UserParse parse = new UserParse();
								Uservo uservo = parse.parseJSON(text);
								sp.setName(uservo.Mobile);
								sp.setNickname(uservo.Name);
								sp.setUserId(uservo.Id);
								sp.setTempPasswd(uservo.TempPassWord);
								sp.setPasswd(newpwd);
								sp.setPhoneNumber(uservo.Mobile);
								// 保存用户是否显示证券账户开户按钮
								sp.setIsShowClient((uservo.IsShowUrl == null) ? false : uservo.IsShowUrl);
								// 获取用户信息
								getUserInfo(uservo.Id, uservo.TempPassWord);
								// An empty Types is stored as state 0; a non-numeric value makes
								// parseInt throw NumberFormatException, which the JSONException
								// catch below does not handle.
								sp.setUserState(Integer.parseInt((TextUtils.isEmpty(uservo.Types)) ? "0" : uservo.Types));
							} else {
								loading.setVisibility(View.GONE);
								showShortToast(new JSONObject(text).getString("Msg"));
							}
						} catch (JSONException e) {
							loading.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map, new boolean[] { false });
		requestQueue.add(postRequest);
	}

	// 获取用户信息
	private void getUserInfo(String id, String tempPsd) {
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();

		map.put("timespan", timespan);
		map.put("exchangeid", "2");
		map.put("userid", id);
		map.put("temppass", tempPsd);
		// Sign order: exchangeid "2", userid, temppass, timespan, then AppConfig.sKey.
		map.put("sign", CipherUtil.generatePassword("2" + id + tempPsd + timespan + AppConfig.sKey));

		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/getuserinfo", new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						// The loading view is hidden on every reply, before parsing, which ends
						// the loading started by goLogin.
						loading.setVisibility(View.GONE);
						try {
							if (new JSONObject(text).getString("Result").equals("1")) {
								// Each getString, getBoolean or getInt throws JSONException when
								// its key is absent, which skips both the stores and the
								// broadcast.
								JSONObject jsonObject2 = new JSONObject(text).getJSONObject("ReturnValue");
								// 当前签约银行的名称
								String SigningBankName = jsonObject2.getString("SigningBankName");
								// 当前签约银行的卡号
								String SigningBankCard = jsonObject2.getString("SigningBankCard");
								// 当前签约银行的电子编号
								String SigningBankCode = jsonObject2.getString("SigningBankCode");
								// 姓名
								String name = jsonObject2.getString("FullName");
								// 交易账号
								String traderId = jsonObject2.getString("TraderId");
								// 证件号码
								String idNum = jsonObject2.getString("FirmcardNo");
								// 是否设置手势密码
								Boolean gesturePwd = jsonObject2.getBoolean("IsSetGesturePwd");
								// 手势密码状态
								Integer gesturePwd1 = jsonObject2.getInt("GesturePwdStatu");

								sp.setSignBankName(SigningBankName);
								sp.setSignBankCard(SigningBankCard);
								sp.setSignBankId(SigningBankCode);
								sp.setCredId(idNum);
							}else if (new JSONObject(text).getString("errorCode").equals("3006")) {
							}else{
								showShortToast(new JSONObject(text).getString("Msg"));
							}
							// 发送通知
							Intent intent = new Intent();
							// The broadcast goes out after success, after errorCode 3006 and after
							// other failures, and the error listener sends it too, so receivers
							// get it whether or not the info was stored; only a parse failure
							// skips it.
							intent.setAction("com.velvaren.group.loginsucc");
							sendBroadcast(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.setVisibility(View.GONE);
						// 发送通知
						Intent intent = new Intent();
						intent.setAction("com.velvaren.group.loginsucc");
						sendBroadcast(intent);
					}
				}, map, new boolean[] { true });
		requestQueue.add(postRequest);
	}
	
	/**
	 * 类描述：点击事件
	 */
	@Override
	public void onClick(View v) {
		// All four fields are read on every click, including back and the eye toggles.
		phoneTxt = etWeipanPhone.getText().toString(); 		// 电话号码
		code = mAuthCode.getText().toString().trim();		// 验证码
		pwd = etWeipanPsd.getText().toString(); 			// 登录密码
		pwdsure = etSureWeipanpsd.getText().toString(); 	// 确认登录密码
		switch (v.getId()) {
		case R.id.left_icon: 				// 返回按钮
			finish();
			break;
		case R.id.weipan_resend_code: 		// 发送验证码
			if (phoneTxt == null || phoneTxt.equals("")) {
				showLongToast(R.string.regpage_phone_format);
			} else if (!phoneTxt.matches("^[1]\\d{10}$")) {
				showLongToast(R.string.regpage_txtremider_phone);
			} else {
				resendCode.setClickable(false);
				resendCode.setBackgroundColor(getResources().getColor(R.color.app_bg));
				getCode();
			}
			break;
		case R.id.iv_weipan_psd: 			// 小眼睛
			// clickTotal1 starts at 1, so the first click reveals the text (1 is odd) and the
			// second masks it (2 is even).
			if (clickTotal1%2 != 0) {
				etWeipanPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 	// 小眼睛关闭密码
				ivWeipanPsd.setImageResource(R.drawable.icon_eye_on);
			} else {
				etWeipanPsd.setTransformationMethod(PasswordTransformationMethod.getInstance()); 		// 小眼睛开启密码
				ivWeipanPsd.setImageResource(R.drawable.icon_eye);
			}
			clickTotal1++;
			break;
		case R.id.iv_sure_weipan_psd: 		// 小眼睛
			if (clickTotal2%2 != 0) {
				etSureWeipanpsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 	// 小眼睛关闭密码
				ivSureWeipanPsd.setImageResource(R.drawable.icon_eye_on);
			} else {
				etSureWeipanpsd.setTransformationMethod(PasswordTransformationMethod.getInstance()); 		// 小眼睛开启密码
				ivSureWeipanPsd.setImageResource(R.drawable.icon_eye);
			}
			clickTotal2++;
			break;
		case R.id.tv_weipan_sure: 			// 完成
			if(checkCondition(phoneTxt, pwd, pwdsure)){ 		// 判断密码是否合法
				setLoginPwd(); // 设置登录密码
			}
			break;
		default:
			break;
		}
	}

	private boolean checkCondition(String weipanPhone, String weipanPsd,String weipanSurePsd) {
		// Order matters: the mismatch test runs before the emptiness tests, so two empty password
		// fields pass it and then fail with the "请输入登录密码" toast.
		if (TextUtils.isEmpty(weipanPhone)) {
			showShortToast("请输入手机号码");
			return false;
		} else if (!weipanPhone.matches("^[1]\\d{10}$")) {
			Toast.makeText(CSetLoginPwdActivity.this,R.string.regpage_txtremider_phone, Toast.LENGTH_LONG).show();
			return false;
		} else if (TextUtils.isEmpty(mAuthCode.getText().toString())) {
			showShortToast("请输入验证码");
			return false;
		} else if (!weipanPsd.equals(weipanSurePsd)) {
			showShortToast("微盘登录密码不一致,请重新设置");
			return false;
		} else if (TextUtils.isEmpty(weipanPsd)) {
			showShortToast("请输入登录密码");
			return false;
		} else if (TextUtils.isEmpty(weipanSurePsd)) {
			showShortToast("请输入确认登录密码");
			return false;
		} else if (weipanPsd.length() < 6 || weipanPsd.length() > 20
				|| weipanSurePsd.length() < 6 || weipanSurePsd.length() > 20) {
			showShortToast("登录密码不合法");
			return false;
		}

		return true;
	}

	/**
	 * 类描述：把短信监听关了
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Stops the SMS observer registered in processLogic from delivering codes while the screen
		// is paused.
		this.getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
