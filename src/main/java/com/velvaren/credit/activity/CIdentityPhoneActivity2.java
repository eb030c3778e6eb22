/*
 * Shows a field for an SMS code and submits it with a signed request. A SmsObserver, built in
 * processLogic around mHandler, watches the SMS content provider only between onResume and
 * onPause. It reports a code through mHandler, which writes the code into the field. On Result 1
 * the screen sets result 3 and finishes; any other Result shows the server's Msg.
 */
package com.velvaren.credit.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConfig;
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
 * 手机验证码
 *
 */

public class CIdentityPhoneActivity2 extends CBaseActivity implements
		View.OnClickListener {
	private TextView commonTitle,tvSubmit;
	private ImageView leftIcon;
	private EditTextWithClearButon etServiceCode;
	private RequestQueue requestQueue;
	private SmsObserver mObserver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_phone_identity2);
		setImmerseLayout(findViewById(R.id.rl_phone_identity2));
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(
				com.android.volley.Request.Method.GET,
				CIdentityPhoneActivity2.this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.identity_phone);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		etServiceCode = (EditTextWithClearButon) findViewById(R.id.et_service_code);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// onResume registers this observer, so processLogic has to run before the first onResume.
		mObserver = new SmsObserver(this, mHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		Uri uri = Uri.parse("content://sms");
		// With notifyForDescendants set to true, changes under any sms sub-URI, such as a single
		// message, also reach the observer.
		this.getContentResolver().registerContentObserver(uri, true, mObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here stops the field from being filled while another screen is in front.
		this.getContentResolver().unregisterContentObserver(mObserver);
	}

	// 收到短信验证码后填入输入框
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is acted on, and obj must then be a String or the cast throws. The
			// code replaces whatever the user has typed.
			if (msg.what == 1) {
				String code = (String) msg.obj;
				etServiceCode.setText(code);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			String smsCode = etServiceCode.getText().toString().trim();
			// The code is trimmed; an empty one shows a toast and sends nothing.
			if(!TextUtils.isEmpty(smsCode)){
				identityPhone(smsCode);
			}else{
				showShortToast("请输入验证码");
			}
			break;
		case R.id.left_icon:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验手机短信验证码
	 * 
	 * @param smsCode
	 */
	private void identityPhone(String smsCode) {
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("smsCode", smsCode);
		map.put("type", "8");
		map.put("timespan", timespan);
		// The sign input joins userid, temppass, smsCode, the type "8", timespan and
		// AppConfig.sKey in that order, matching the parameters.
		String sign = CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + smsCode + "8" + timespan + AppConfig.sKey);
		map.put("sign", sign);

		MyRequest postRequest = new MyRequest(com.android.volley.Request.Method.GET,
				"api/xindai/CheckMobileSendSms",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// 返回数据处理
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int res = jsonObject.getInt("Result");
								if (res == 1) {
									// Result code 3 is returned only when the server answers
									// Result 1. Parse errors and network failures are only logged
									// and leave the screen open.
									CIdentityPhoneActivity2.this.setResult(3);
									CIdentityPhoneActivity2.this.finish();
								} else {
									String Msg = new JSONObject(result).getString("Msg");
									CIdentityPhoneActivity2.this.showShortToast(Msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 处理错误
						MyLog.d("cc", "error: " + error);
					}
				}, map);
		requestQueue.add(postRequest);
	}
}
