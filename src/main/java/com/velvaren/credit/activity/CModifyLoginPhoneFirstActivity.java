/*
 * Handles the first step of changing the login phone. It shows the current number passed in as the
 * "phone" extra and requests an SMS code for it. The user types that code, or an SMS observer
 * fills it in. onClick reads both fields before it dispatches, so the resend and next-step checks
 * always see the current input. The next step starts CModifyLoginPhoneSecActivity with the old
 * number and code, and when that returns result 2 this activity passes the new number up and
 * finishes. A handler-driven countdown keeps the resend button disabled for about a minute after a
 * code is sent.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登陆手机号（第一步）
 *
 */
public class CModifyLoginPhoneFirstActivity extends CBaseActivity implements
		View.OnClickListener {
	private TextView commonTitle;
	private ImageView leftIcon,rightIcon;
	private TextView bindResend, loginMdoldphone, nextStep;
	/**
	 * Snapshot of the displayed old number and the typed code. It is refreshed at the start of
	 * every click and read by checkInput and by the next-step intent.
	 */
	private String phoneTxt, code;
	private EditTextWithClearButon identifyCode;
	private TextView tvComservicePhonenum;
	private InputMethodManager imm;
	private RequestQueue requestQueue;
	/**
	 * Number from the "phone" extra. It is null when the extra is absent, which leaves the
	 * old-number view empty, so both phone checks reject it with the empty-number toast.
	 */
	public String updatePhone;
	/**
	 * Reused for the help page and returned as the result when step two sends no data.
	 * onActivityResult replaces it when step two does send data.
	 */
	private Intent intent;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_modify_loginphone);
		setImmerseLayout(findViewById(R.id.lm_title_layout));
		intent=new Intent();
		// 获取原来的手机号
		updatePhone = getIntent().getStringExtra("phone");
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.modify_phone);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		rightIcon = (ImageView) findViewById(R.id.right_icon);
		rightIcon.setImageResource(R.drawable.icon_customerr_normal);
		rightIcon.setVisibility(View.GONE);
		identifyCode = (EditTextWithClearButon) findViewById(R.id.login_modify_unbind_code);
		bindResend = (TextView) findViewById(R.id.login_modify_unbindres_code);
		loginMdoldphone = (TextView) findViewById(R.id.tv_login_md_oldphone);
		nextStep = (TextView) findViewById(R.id.login_modify_step);
		tvComservicePhonenum = (TextView) findViewById(R.id.login_comservice_phonenum);
		// 显示原来的手机号
		loginMdoldphone.setText(updatePhone);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		bindResend.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		tvComservicePhonenum.setOnClickListener(this);
	}

	/**
	 * Must have run before onResume, which registers mObserver. The observer posts received codes
	 * to mHandler.
	 */
	@Override
	protected void processLogic() {
		// contentObserver接收短信验证码
		mObserver = new SmsObserver(CModifyLoginPhoneFirstActivity.this, mHandler);

	}

	@Override
	public void onResume() {
		super.onResume();
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true, mObserver);
	}

	@Override
	public void onClick(View v) {
		// 获取原手机号和用户输入的验证码
		phoneTxt = loginMdoldphone.getText().toString().trim();
		code = identifyCode.getText().toString().trim();
		switch (v.getId()) {
		case R.id.left_icon:
			// Result code 4 marks a back press. The path through step two ends with RESULT_OK instead.
			setResult(4);
			finish();
			break;
			
		case R.id.right_icon:
			intent.setClass(mContext, CommonWebViewActivity.class);
			intent.putExtra("url", "http://tb.53kf.com/code/client/YOUR_CLIENT_ID");
			intent.putExtra("title", getResources().getString(R.string.fragment_help_center));
			startActivity(intent);
			break;
			//重新获取验证码
		case R.id.login_modify_unbindres_code:
			// The old number comes from the view rather than from user input, so only an absent
			// extra can land here.
			if (phoneTxt == null || phoneTxt.equals("")) {
				showLongToast(R.string.regpage_phone_format);
			} else {
				// Needs exactly 11 digits with a leading 1. For example, "13800000000" passes,
				// while "1380000000" (10 digits) and "23800000000" fail.
				if (!phoneTxt.matches("^[1]\\d{10}$")) {
					showLongToast(R.string.regpage_txtremider_phone);
				} else {
					// Disabled before the request so repeated taps cannot send several code
					// requests. The request callbacks or the end of the countdown enable it again.
					bindResend.setClickable(false);
					bindResend.setBackgroundColor(getResources().getColor(
							R.color.app_bg));
					getNetAuthCode();
				}
			}
			break;

		//进入更换手机第二步
		case R.id.login_modify_step:
			// 判断用户输入的信息
			if (checkInput()) {
				Intent intent = new Intent(this,
						CModifyLoginPhoneSecActivity.class);
				intent.putExtra("oldmobile", phoneTxt);
				intent.putExtra("oldcode", code);
				// Request code 101. The outcome comes back through onActivityResult.
				startActivityForResult(intent, 101);
			}

			break;
		//联系客服
		case R.id.login_comservice_phonenum:
			// ACTION_DIAL only opens the dialer with the service number filled in. The user still
			// has to place the call.
			Uri uri = Uri.parse("tel:"
					+ getResources().getString(R.string.phone_member));
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(uri);
			startActivity(intent);
			break;

		default:
			break;
		}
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
	 * 判断用户输入的登陆手机号和验证码
	 *
	 * @return
	 */
	private boolean checkInput() {
		// true是可以进入第二步，false是不可以进入第二步
		boolean canGoNext = false;
		// Checks run in order, and only the first failure is toasted: empty number, then bad
		// format, then empty code. The code is checked only for being non-empty; step two sends it
		// to the server as oldcode.
		if (phoneTxt == null || phoneTxt.equals("")) {
			showLongToast(R.string.regpage_phone_format);
		} else {
			if (!phoneTxt.matches("^[1]\\d{10}$")) {
				showLongToast(R.string.regpage_txtremider_phone);
			} else if (code.equals("")) {
				showLongToast(R.string.regpage_txt_getcode);
			} else {
				canGoNext = true;
			}
		}
		return canGoNext;
	}

	/**
	 * Countdown state shared by the request callback and the handler below. timer goes back to 59
	 * when a run ends, so the next send starts from the top.
	 */
	private final int REFLESH = 1;
	private Message message;
	private int timer = 59;
	// 读秒提示“已发送(XX)”，读秒结束后恢复重发按钮
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFLESH:
				// Each tick shows the count and then decrements it. Ticks one second apart show
				// 59, 58 … 2. On the tick that shows 1, timer reaches 0 and the send-again label
				// replaces the text in the same call, so the button returns about 59 seconds after
				// a successful send.
				bindResend.setText("已发送(" + timer + ")");
				timer--;
				if (timer != 0) {
					message = handler.obtainMessage();
					message.what = REFLESH;
					handler.sendMessageDelayed(message, 1000);
				} else {
					bindResend
							.setText(R.string.regpage_phone_sendagain);
					bindResend.setClickable(true);
					bindResend.setBackgroundColor(getResources().getColor(
							R.color.white));
					timer = 59;
				}
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取验证码网络请求
	 */
	private void getNetAuthCode() {
		bindResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
		bindResend.setClickable(false);
		String phoneNum = loginMdoldphone.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		String retime = Utils.getTimespan();
		map.put("timespan", retime);
		map.put("mobile", phoneNum);
		// The value "0" matches the 0 appended in the sign string, where the int joins as the
		// character '0'.
		map.put("type", "0");
		map.put("userid",sp.getUserId());
		map.put("codeType", AppConstant.codeType[2]);
		// generatePassword runs over userid, mobile, type, codeType, timespan and AppConfig.sKey,
		// joined in that order. Any change to these parameters needs the same change to this
		// string.
		map.put("sign", CipherUtil.generatePassword( sp.getUserId()+phoneNum+0
				+AppConstant.codeType[2]+retime+AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/user/getcode", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getString throws JSONException when Result is missing. That takes
							// the catch path, which enables the button again.
							String result = jsonObject.getString("Result");
							// 获取验证码成功result＝1
							if (result.equals("1")) {
								bindResend.setText(getResources().getText(
										R.string.remind_code));
								bindResend.setClickable(false);
								bindResend.setBackgroundColor(getResources()
										.getColor(R.color.white));

								// Starts the countdown one second from now. The button stays
								// unclickable until the handler reaches zero.
								message = handler.obtainMessage();
								message.what = REFLESH;
								handler.sendMessageDelayed(message, 1000);

							} else {
								// Any Result other than "1" enables the button again at once, with
								// no message.
								bindResend.setBackgroundColor(getResources()
										.getColor(R.color.white));
								bindResend.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							bindResend.setBackgroundColor(getResources()
									.getColor(R.color.white));
							bindResend.setClickable(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						bindResend.setBackgroundColor(getResources()
								.getColor(R.color.white));
						bindResend.setClickable(true);
						Toast.makeText(CModifyLoginPhoneFirstActivity.this,
								"获取验证码失败，请重试", Toast.LENGTH_LONG).show();
					}
				}, map);
		requestQueue.add(postRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Step two returns 2 only after its own third step finished with result 3. Other results,
		// such as RESULT_CANCELED from a back press in step two, leave this screen open.
		if (resultCode==2) {
			if (data!=null) {
				intent = new Intent();
				// The key changes from step two's "mloginphone" to "mlogphone" for the caller.
				// When data is null, the existing intent field is returned as it is.
				intent.putExtra("mlogphone", data.getStringExtra("mloginphone"));
			}
			// Returns RESULT_OK, which CPersonActivity checks, whenever step two returned 2.
			setResult(RESULT_OK, intent);
			finish();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		getContentResolver().unregisterContentObserver(mObserver);
	}

	public void onDestroy() {
		// Drops any pending countdown tick, so the handler does not update views after the
		// activity is destroyed.
		handler.removeMessages(REFLESH);
		super.onDestroy();
	}

	// 短信监听观察者
	private SmsObserver mObserver;

}
