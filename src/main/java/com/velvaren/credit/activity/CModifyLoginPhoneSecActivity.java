/*
 * Handles the second step of changing the login phone. The user enters a new number, requests an
 * SMS code for it, and submits it together with the old number and code received from step one. A
 * successful submit stores the new number through sp and opens CModifyOpenAccPhoneThirdActivity.
 * When that returns result 3, this activity returns result 2 with the new number under
 * "mloginphone" and finishes. An SMS observer can fill the code field, and a handler countdown
 * keeps the resend button disabled after a code is sent.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.service.SmsObserver;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录手机号（第二步）
 */
public class CModifyLoginPhoneSecActivity extends CBaseActivity implements
		View.OnClickListener {
	private TextView nextStep, tvComservicePhonenum;
	private ImageView  leftIcon;
	private TextView resendCode, commonTitle;
	/**
	 * newphone and newcode are refreshed on every click. oldphone and oldcode come from the
	 * step-one extras in processLogic.
	 */
	private String newphone, newcode, oldphone, oldcode;
	private EditTextWithClearButon etPhone;
	private EditTextWithClearButon identifyCode;
		private RequestQueue requestQueue;
	/**
	 * Used for the dialer and for the result returned to step one.
	 */
	private Intent intent;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_modifyloginphone_sec);
		setImmerseLayout(findViewById(R.id.lmd_title_layout));
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.modify_phone);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		
		etPhone = (EditTextWithClearButon) findViewById(R.id.login_modify_newphone);
		resendCode = (TextView) findViewById(R.id.login_modify_resend_code);
		tvComservicePhonenum = (TextView) findViewById(R.id.sec_comserlog_phonenum);
		identifyCode = (EditTextWithClearButon) findViewById(R.id.login_modify_identify_code);
		nextStep = (TextView) findViewById(R.id.login_modify_step1);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		resendCode.setOnClickListener(this);
		tvComservicePhonenum.setOnClickListener(this);
		nextStep.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// 获取第一步传过来的信息
		oldphone = getIntent().getStringExtra("oldmobile");
		// If either extra is absent the field is null. The sign string in modifyLoginPhone then
		// contains the text "null" in its place.
		oldcode = getIntent().getStringExtra("oldcode");

		// Fills the code field from incoming SMS through mHandler. onResume registers and
		// onPause unregisters the observer.
		mObserver = new SmsObserver(CModifyLoginPhoneSecActivity.this, mHandler);

	}

	@Override
	public void onClick(View v) {
		// 获取用户输入的新手机号和验证码
		newphone = etPhone.getText().toString().trim();
		newcode = identifyCode.getText().toString().trim();
		switch (v.getId()) {

		case R.id.left_icon:
			// Finishes without setResult, so step one receives RESULT_CANCELED and stays open.
			finish();
			break;
			
		case R.id.login_modify_step1:
			// The submit request is sent only after checkInput passes.
			if (checkInput()) {
				modifyLoginPhone();
			}
			break;
		case R.id.login_modify_resend_code:
			// 判断手机号是否合法
			if (Utils.isPhone(etPhone.getText().toString().trim())) {

				// Here the number is checked with Utils.isPhone, while submit uses the regex in
				// checkInput.
				getCode();
			} else {
				showShortToast("请输入手机号");
			}
			break;
		case R.id.sec_comserlog_phonenum:
			Uri uri = Uri.parse("tel:"
					+ getResources().getString(R.string.phone_member));
			intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(uri);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 验证输入（新手机号和验证码）
	 *
	 * @return
	 */
	private boolean checkInput() {
		boolean canMofidyPhone = false;
		// Checks in the same order as step one: empty number, then format, then empty code. Only
		// the first failure is shown, and the code is checked only for being non-empty.
		if (newphone == null || newphone.equals("")) {
			showLongToast(R.string.regpage_phone_format);
		} else {
			if (!newphone.matches("^[1]\\d{10}$")) {
				showLongToast(R.string.regpage_txtremider_phone);
			} else if (newcode.equals("")) {
				showLongToast(R.string.regpage_txt_getcode);
			} else {
				canMofidyPhone = true;
			}
		}
		return canMofidyPhone;
	}

	/**
	 * 获取短信验证码的handler
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// SmsObserver sends what == 1 with the code string as obj. Any other message is
			// ignored.
			if (msg.what == 1) {
				String code = (String) msg.obj;
				identifyCode.setText(code);
			}
		};
	};

	/**
	 * 提交新登陆手机号到服务器
	 */
	private void modifyLoginPhone() {
		// Reads the fields again instead of using newphone and newcode. They hold the same trimmed
		// text, because onClick took it just before calling this method.
		final String mobile = etPhone.getText().toString().trim();
		final String code = identifyCode.getText().toString().trim();
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid",sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("mobile", mobile);
		map.put("code", code);
		map.put("oldmobile", oldphone);
		map.put("oldcode", oldcode);
		map.put("timespan", timespan);
		// The sign covers userid, temppass, mobile, code, oldmobile, oldcode, timespan and
		// AppConfig.sKey, joined in that order to match the parameters above.
		map.put("sign",CipherUtil.generatePassword( sp.getUserId()+sp.getTempPasswd()+mobile+code
				+oldphone+oldcode+timespan+AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/user/modifymobile", new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// A null body is ignored with no message.
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getInt accepts a numeric Result or a numeric string. A missing
								// or non-numeric value goes to the catch, which only prints the
								// stack trace.
								int resultFlag = jsonObject.getInt("Result");
								if (resultFlag == 1) {
									// The stored phone number is updated before the third step
									// opens. It stays updated even if the user leaves that step.
									sp.setPhoneNumber(etPhone
											.getText().toString().trim());
									// 跳转到修改开户手机号三
									Intent intent = new Intent(
											CModifyLoginPhoneSecActivity.this,
											CModifyOpenAccPhoneThirdActivity.class);
									intent.putExtra("type", "modifyloginphone");
									intent.putExtra("loginphone", etPhone
											.getText().toString().trim());
									// Request code 102. A result of 3 from the third step ends
									// this step in onActivityResult.
									startActivityForResult(intent, 102);
									Toast.makeText(
											CModifyLoginPhoneSecActivity.this,
											"修改登陆手机号成功", Toast.LENGTH_SHORT)
											.show();
								} else {
									// getString throws if Msg is missing. That lands in the catch,
									// and no toast is shown.
									String msg = jsonObject.getString("Msg");
									showShortToast(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.d("cc", "error: " + error);
						showShortToast("网络异常，请稍后重试");
					}
				}, map);
		requestQueue.add(postRequest);

	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// The button stays disabled while the request is pending; a failure enables it again.
		resendCode.setBackgroundColor(getResources().getColor(R.color.app_bg));
		resendCode.setClickable(false);
		String phoneNum = etPhone.getText().toString().trim();
		String retime = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("timespan", retime);
		map.put("mobile", phoneNum);
		map.put("type", "0");
		map.put("userid",sp.getUserId());
		map.put("codeType", AppConstant.codeType[2]);
		map.put("sign", CipherUtil.generatePassword( sp.getUserId()+phoneNum
				+0+AppConstant.codeType[2]+retime+AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/user/getcode", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("Result");
							if (result.equals("1")) {
								resendCode.setText(getResources().getText(
										R.string.remind_code));
								resendCode.setClickable(false);
								resendCode.setBackgroundColor(getResources()
										.getColor(R.color.white));

								// Starts the countdown through the handler and fields declared
								// further down in the class.
								message = handler.obtainMessage();
								message.what = REFLESH;
								handler.sendMessageDelayed(message, 1000);
							} else {
								resendCode.setBackgroundColor(getResources()
										.getColor(R.color.white));
								resendCode.setClickable(true);
								// Unlike step one, a refused code request shows the server's Msg.
								String msg = jsonObject.getString("Msg");
								showShortToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							resendCode.setBackgroundColor(getResources()
									.getColor(R.color.white));
							resendCode.setClickable(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						resendCode.setBackgroundColor(getResources()
								.getColor(R.color.white));
						resendCode.setClickable(true);
						showShortToast("网络异常，请稍后重试");
					}
				}, map);
		requestQueue.add(postRequest);
	}

	private final int REFLESH = 1;
	private Message message;
	private int timer = 59;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFLESH:
				// Ticks one second apart show 59 down to 2. On the tick that shows 1, timer
				// reaches 0 and the send-again label replaces the text at once, then timer goes
				// back to 59.
				resendCode.setText("已发送(" + timer + ")");
				timer--;
				if (timer != 0) {
					message = handler.obtainMessage();
					message.what = REFLESH;
					handler.sendMessageDelayed(message, 1000);
				} else {
					resendCode.setText(R.string.regpage_phone_sendagain);
					resendCode.setClickable(true);
					resendCode.setBackgroundColor(getResources().getColor(
							R.color.white));
					timer = 59;
				}
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 3 means the third step completed. The new number is read again from the field and
		// passed back as result 2.
		if (resultCode == 3) {
			intent = new Intent();
			intent.putExtra("mloginphone", etPhone.getText().toString().trim());
			setResult(2, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Needs mObserver from processLogic. onPause unregisters it, so SMS changes are watched
		// only in the foreground.
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true, mObserver);
	}

	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		getContentResolver().unregisterContentObserver(mObserver);
	}

	public void onDestroy() {
		// Drops any pending countdown tick, so the handler does not touch resendCode after the
		// activity is destroyed.
		handler.removeMessages(REFLESH);
		super.onDestroy();
	}

	// 短信监听观察者
	private SmsObserver mObserver;

}
