/*
 * Lets the user enter a phone number, request an SMS verification code for it, and send the number
 * and code to bind them to the account. The "phone" extra prefills the number field, and both the
 * back arrow and the back key return the current updatePhone to the caller with result code 1000.
 * Asking for a code disables the resend button, and a successful reply starts a one-second Handler
 * countdown that enables it again. An SmsObserver on the SMS content provider passes codes to
 * mHandler, which fills the code field; it is registered while the screen is resumed and
 * unregistered on pause.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
 * 绑定手机号或修改手机号
 * 
 */
public class CBindAndModifyPhoneActivity extends CBaseActivity implements View.OnClickListener {
	private EditText etBindPhoneno;
	private EditText bindIdentifyingCode;
	private TextView bindResend;
	private TextView commonTitle;
	private ImageView leftIcon;
	private TextView tvNextStep;
	/** 请求对象 */
	private RequestQueue requestQueue;
	/**
	 * Both are read again from the inputs at the start of every click, then used by checkInput and
	 * by toBindPhone.
	 */
	private String phoneTxt;
	private String code;

	/**
	 * Starts as the caller's "phone" extra and is overwritten with the entered number on every
	 * bind request, whatever the response; this is the value handed back to the caller.
	 */
	public String updatePhone;
	private String userIdKey = "userid";
	private String tempPassKey = "temppass";
	/**
	 * Message code for one countdown tick on handler.
	 */
	private final int REFLESH = 0x01;
	private Message message;
	/**
	 * Seconds shown on the resend button; counts down once per tick and is set back to 59 when it
	 * reaches zero.
	 */
	private int timer = 59;
	/**
	 * Result intent shared by the back-arrow and back-key exits.
	 */
	private Intent intent;

	private SmsObserver mObserver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bindandmodify);
		setImmerseLayout(findViewById(R.id.ll_bind_modify));
		intent = new Intent();
		updatePhone = this.getIntent().getStringExtra("phone");

	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, CBindAndModifyPhoneActivity.this);
		// 改变标题栏显示中间文字的方法（自定义标题栏）
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.bind_modify_phone_title);
		// 获取标题栏左边的图标，并设置颜色改变的背景图selector
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		//下一步
		tvNextStep = (TextView) findViewById(R.id.tv_next_step);

		// 修改绑定手机号
		etBindPhoneno = (EditTextWithClearButon) findViewById(R.id.et_bind_phoneno);
		etBindPhoneno.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		bindIdentifyingCode = (EditTextWithClearButon) findViewById(R.id.bind_identifying_code);
		// 重新发送验证码
		bindResend = (TextView) findViewById(R.id.bind_resend);
		// Relies on updatePhone having been read from the intent in loadViewLayout.
		etBindPhoneno.setText(updatePhone);

	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		bindResend.setOnClickListener(this);
		tvNextStep.setOnClickListener(this);
		// input调起手机键盘
		etBindPhoneno.setFocusable(true);
		etBindPhoneno.setFocusableInTouchMode(true);
		etBindPhoneno.requestFocus();
		// Focuses the number field and forces the soft keyboard open so typing can start at once.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etBindPhoneno, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void processLogic() {
		// mHandler receives codes read from incoming SMS. The observer is unregistered in onPause
		// and registered again in onResume.
		mObserver = new SmsObserver(this, mHandler);
		// 注册短信变化监听
		Uri uri = Uri.parse("content://sms");
		this.getContentResolver().registerContentObserver(uri, true, mObserver);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so every branch, checkInput included, sees the text as it is at
		// click time.
		phoneTxt = etBindPhoneno.getText().toString().trim();
		code = bindIdentifyingCode.getText().toString().trim();

		switch (v.getId()) {
		// 重新发送验证码
		case R.id.bind_resend:
			if (phoneTxt != null && !phoneTxt.equals("")) {
				// Accepts exactly 11 digits beginning with 1, e.g. "1" followed by ten digits
				// passes, while a 10-digit entry or one beginning with 2 shows the reminder toast.
				if (!phoneTxt.matches("^[1]\\d{10}$")) {
					showLongToast(R.string.regpage_txtremider_phone);
				} else {
					// 重新发送按钮的特效设置
					bindResend.setClickable(false);
					bindResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
					// 获取验证码的网络请求
					getNetAuthCode();

				}
			} else {
				showLongToast(R.string.regpage_phone_format);
			}
			break;
		case R.id.tv_next_step:
			// 下一步按钮的网络请求
			if (checkInput()) {
				toBindPhone();
			}
			break;
		// 监听返回按钮图片
		case R.id.left_icon:
			// Hands back the original number, or the last one submitted for binding.
			intent.putExtra("phone", updatePhone);
			setResult(1000, intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 变换绑定手机号请求
	 */
	private void toBindPhone() {
		// 获取新的手机号
		updatePhone = etBindPhoneno.getText().toString().trim();
		String smsCode = bindIdentifyingCode.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();

		map.put(userIdKey, sp.getUserId());
		map.put(tempPassKey, sp.getTempPasswd());
		map.put("mobile", updatePhone);
		map.put("code", smsCode);
		map.put("timespan", timespan);
		// The sign is built from userid, temppass, mobile, code and timespan joined in that order
		// with AppConfig.sKey last; a parameter added, removed or reordered here changes the sign
		// string too.
		map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + updatePhone + code + timespan
				+ AppConfig.sKey));

		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/bindmobile",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						// A null body shows nothing; only Result 1 counts as success, and any
						// other value or unparseable JSON gives the generic error toast. The
						// screen stays open in every case.
						if (result != null) {
							try {
								JSONObject object = new JSONObject(result);
								int val = object.getInt("Result");
								if (val == 1) {
									Toast.makeText(CBindAndModifyPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(CBindAndModifyPhoneActivity.this, "网络请求异常", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(CBindAndModifyPhoneActivity.this, "网络请求异常", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.d("cc", "error: " + error);
						Toast.makeText(CBindAndModifyPhoneActivity.this, "网络请求异常", Toast.LENGTH_SHORT).show();
					}
				}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * 校验输入：手机号判空、手机号格式判断、验证码判空
	 * 
	 * @return 都判断完毕之后返回boolean类型，到onclick中条件语句
	 */
	private boolean checkInput() {
		// Checks run in order (empty number, number format, empty code); the first failure shows
		// its toast and leaves check false.
		boolean check = false;
		if (phoneTxt != null && !phoneTxt.equals("")) {
			if (!phoneTxt.matches("^[1]\\d{10}$")) {
				showLongToast(R.string.regpage_txtremider_phone);
			} else {
				if (code.equals("")) {
					showLongToast(R.string.regpage_txt_getcode);
				} else {
					check = true;
				}
			}
		} else {
			showLongToast(R.string.regpage_phone_format);
		}
		return check;
	}

	/**
	 * 发送验证码请求
	 */
	private void getNetAuthCode() {
		// 网络请求之前更换按钮背景颜色
		bindResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
		// The button stays unclickable while the request runs. A success response starts the
		// countdown; otherwise the button is enabled again.
		bindResend.setClickable(false);
		String phoneNum = etBindPhoneno.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		// 获取时间戳
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("mobile", phoneNum);
		// The literal "0" and codeType[2] are sent as parameters and also appear inside the sign
		// string, so they must be changed together.
		map.put("type", "0");
		map.put(userIdKey, sp.getUserId());
		map.put("codeType", AppConstant.codeType[2]);
		// 设置签名,接口中需要的参数设置
		map.put(
				"sign",
				CipherUtil.generatePassword(sp.getUserId() + phoneNum + "0" + AppConstant.codeType[2] + timespan
						+ AppConfig.sKey));
		// 进行网络访问
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/getcode", new Response.Listener<String>() {
			@Override
			public void onResponse(String text) {
				// Here Result is compared as the string "1", not as an int as in toBindPhone.
				try {
					JSONObject object = new JSONObject(text);
					// 判断成功与失败
					if (object.getString("Result").equals("1")) {
						// 获取短信成功，按钮不可点击并开始倒计时
						bindResend.setText(getResources().getText(R.string.remind_code));
						bindResend.setClickable(false);
						bindResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
						// The first tick is posted one second after the success reply.
						message = handler.obtainMessage();
						message.what = REFLESH;
						handler.sendMessageDelayed(message, 1000);
					} else {
						// A non-1 result enables the button again but keeps the app_bg background;
						// JSON or network failures also restore the white background.
						bindResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
						bindResend.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bindResend.setBackgroundColor(getResources().getColor(R.color.white));
					bindResend.setClickable(true);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				bindResend.setBackgroundColor(getResources().getColor(R.color.white));
				bindResend.setClickable(true);
				Toast.makeText(CBindAndModifyPhoneActivity.this, "网络请求异常", Toast.LENGTH_SHORT).show();
			}
		}, map);
		requestQueue.add(postRequest);
	}

	/** 倒计时定时器，每秒刷新一次 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFLESH:
				// 设置按钮显示文字
				bindResend.setText("已发送(" + timer + ")");
				timer--;
				if (timer != 0) {
					message = handler.obtainMessage();
					message.what = REFLESH;
					handler.sendMessageDelayed(message, 1000);
				} else {
					bindResend.setText(R.string.regpage_phone_sendagain);
					bindResend.setClickable(true);
					bindResend.setBackgroundColor(getResources().getColor(R.color.white));
					timer = 59;

				}
				break;

			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Fed by SmsObserver; only messages with what == 1 are used, and their obj is cast to String.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 将短信中读取的验证码填入输入框
				String code = (String) msg.obj;
				bindIdentifyingCode.setText(code);
			}
		}
	};

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same exit as the back arrow: result 1000 with the current updatePhone.
			intent.putExtra("phone", updatePhone);
			setResult(1000, intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// SMS changes are not watched while the screen is paused.
		this.getContentResolver().unregisterContentObserver(mObserver);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens again after a pause; unregistering first keeps a single registration.
		this.getContentResolver().unregisterContentObserver(mObserver);
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mObserver);
	}

	@Override
	public void onDestroy() {
		// Drops pending countdown ticks so handler does not update the button after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
