/*
 * Collects a mobile number and its service password, checks them, and sends a signed request that
 * creates a phone task on the server. When the server accepts the task, statusQuery is posted to
 * handler, and getJHComStatus polls the task. Depending on phase and phase_status, each poll opens
 * CIdentifyCodeJHActivity for a code, polls again, shows a message, or sets result 23 and
 * finishes. A result code of 6 coming back from the code screen also ends this screen with 23.
 * onDestroy removes any pending poll so that none runs after the screen is gone.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.JhComBean;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份校验->手机服务密码验证
 *
 */

public class CIdentityPhoneActivity extends CBaseActivity implements
		View.OnClickListener {
	private TextView commonTitle,tvToIdentity,tvForgetPwd,tvAgreement;
	private ImageView leftIcon;
	private EditTextWithClearButon etIdentityPhone,etServicePwd;
	private Intent intent;
	private RequestQueue requestQueue;
	/**
	 * Trimmed input values stored by checkInput and then passed by onClick to identitySerPhone.
	 */
	private String identityPhone,servicePwd;
	/**
	 * The most recent status response parsed in getJHComStatus; each poll overwrites it.
	 */
	private JhComBean jhComBean;
	/**
	 * Created along with the activity, so statusQuery is queued on the main thread, and onDestroy
	 * removes it from that same queue.
	 */
	private Handler handler = new Handler();
	/** Queries the task's status again; posted with a delay, so that the screen does not wait. */
	private Runnable statusQuery = new Runnable() {
		@Override
		public void run() {
			getJHComStatus();
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_phone_identity);
		setImmerseLayout(findViewById(R.id.rl_phone_identity));
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(
				com.android.volley.Request.Method.GET,
				CIdentityPhoneActivity.this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.identity_phone);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		etIdentityPhone = (EditTextWithClearButon) findViewById(R.id.et_identity_phone);
		etServicePwd = (EditTextWithClearButon) findViewById(R.id.et_service_pwd);
		tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tvToIdentity = (TextView) findViewById(R.id.tv_to_identity);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement_tip);
		// The agreement line is HTML in two colours; the whole TextView is clickable and opens the
		// notice page in onClick.
		tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">" + "我已阅读并同意 "
				+ "</font>" + "<font color=\"#12bb7f\">" + "《服务告知书》"
				+ "</font>"));
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		tvToIdentity.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	/**
	 * Checks run in order: an empty number, then the number's format, then an empty password, and
	 * each failure shows its own toast and returns false. The pattern needs exactly 11 digits with
	 * a leading 1, so "13800000000" passes, while "1380000000" (10 digits) and "23800000000" fail.
	 */
	private boolean checkInput() {
		identityPhone = etIdentityPhone.getText().toString().trim();
		servicePwd = etServicePwd.getText().toString().trim();
		if (identityPhone != null && !identityPhone.equals("")) {
			if (!identityPhone.matches("^[1]\\d{10}$")) {
				showLongToast(R.string.regpage_txtremider_phone);
				return false;
			} else if (TextUtils.isEmpty(servicePwd)) {
				showLongToast(R.string.service_pwd_tip);
				return false;
			} else {
				return true;
			}
		} else {
			showLongToast(R.string.regpage_phone_format);
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement_tip:
			Intent intent = new Intent(mContext,CommonWebViewActivity.class);
			intent.putExtra("url", AppConstant.serviceUrl);
			intent.putExtra("title", "服务告知书");
			intent.putExtra("isShare", false);
			startActivity(intent);
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this,CFindSerPwdActivity.class));
			break;
		case R.id.tv_to_identity:
			// Only input that passes checkInput is sent, using the fields that checkInput has just
			// set.
			if(checkInput()){
				identitySerPhone(identityPhone,servicePwd);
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
	 * 验证手机运营商密码
	 * 
	 * @param servicePwd2
	 * @param identityPhone2
	 */
	private void identitySerPhone(String identityPhone2, String servicePwd2) {
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("mobile", identityPhone2);
		map.put("password", servicePwd2);
		map.put("timespan", timespan);
		// The sign input joins the parameter values in the order userid, temppass, mobile,
		// password, timespan, then appends AppConfig.sKey.
		String sign = CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + identityPhone2 + servicePwd2 + timespan
				+ AppConfig.sKey);
		map.put("sign", sign);

		MyRequest postRequest = new MyRequest(com.android.volley.Request.Method.GET,
				"api/xindai/jhsj/CreatePhoneTask",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// 返回数据处理
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int res = jsonObject.getInt("Result");
								// Polling starts, one second later, only on Result 1 with
								// errorCode "0000". Result 1 with any other errorCode does nothing
								// visible, and any other Result shows the server's Msg.
								if (res == 1) {
									String errorCode = jsonObject
											.getString("errorCode");
									if (errorCode.equals("0000")) {
										handler.postDelayed(statusQuery, 1000); // 1秒后查询
									}
								} else {
									String Msg = new JSONObject(result).getString("Msg");
									CIdentityPhoneActivity.this
											.showShortToast(Msg);
								}
							} catch (JSONException e) {
								// A response that is not valid JSON or lacks these keys is only
								// logged, and the user sees nothing.
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					// Network failures are only logged, and no poll is scheduled.
					@Override
					public void onErrorResponse(VolleyError error) {
						// 处理错误
						MyLog.d("cc", "error: " + error);
					}
				}, map);
		requestQueue.add(postRequest);
	}


	/**
	 * 查询手机运营商的状态
	 */
	private void getJHComStatus() {
		String timespan = Utils.getTimespan();
		String type = "8";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("taskType", type);
		map.put("timespan", timespan);
		// The sign input joins userid, temppass, the task type, timespan and AppConfig.sKey in
		// that order, matching the parameters.
		String sign = CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + type + timespan + AppConfig.sKey);
		map.put("sign", sign);
		MyRequest postRequest = new MyRequest(com.android.volley.Request.Method.GET,
				"api/xindai/jhsj/QueryNormalTaskStatus",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						// 返回数据处理
						MyLog.d("dd", "getJHComStatus---------" + text);
						if (text != null) {
							Gson gson = new Gson();
							jhComBean = gson.fromJson(text,new TypeToken<JhComBean>() {}.getType());
							// A Result other than 1 shows the bean's Msg and schedules no further
							// poll.
							if (jhComBean.getResult() == 1) {
								// Within phase LOGIN, phase_status picks the step. The phases
								// RECEIVE and DONE count as success, like DONE_SUCC. Any other
								// phase or status leaves the screen open with no further poll.
								if (jhComBean.getReturnValue().getPhase().equals("LOGIN")) {
									// 等待输入验证码
									if (jhComBean.getReturnValue().getPhase_status().equals("WAIT_CODE")) {
										// For an "sms" input, the code screen gets an empty
										// imgUrl. For any other input type, the input's value is
										// passed as imgUrl, and an empty value shows an error
										// toast instead of opening the screen. Both open with
										// request code 114, whose result returns through
										// onActivityResult.
										if (jhComBean.getReturnValue().getInput().getType().equals("sms")) {
											CIdentityPhoneActivity.this.showShortToast(jhComBean.getReturnValue().getDescription());
											Intent intent = new Intent(CIdentityPhoneActivity.this, CIdentifyCodeJHActivity.class);
											intent.putExtra("isFrom", "SJ");
											intent.putExtra("imgUrl", "");
											startActivityForResult(intent, 114);
										} else {
											CIdentityPhoneActivity.this.showShortToast(jhComBean.getReturnValue().getDescription());
											if (!TextUtils.isEmpty(jhComBean.getReturnValue().getInput().getValue())) {
												Intent intent = new Intent(CIdentityPhoneActivity.this, CIdentifyCodeJHActivity.class);
												intent.putExtra("isFrom", "SJ");
												intent.putExtra("imgUrl", jhComBean.getReturnValue().getInput().getValue());
												startActivityForResult(intent, 114);
											} else {
												CIdentityPhoneActivity.this.showShortToast("获取图片验证码出错，请重新获取");
											}
										}
									} else if (jhComBean.getReturnValue().getPhase_status().equals("DOING")) {
										// Still running, so query again in two seconds.
										// Nothing counts the attempts, so polling goes on for
										// as long as the server answers DOING and the screen
										// is open.
										handler.postDelayed(statusQuery, 2000); // 2秒后再查询
									} else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_SUCC")) {
										CIdentityPhoneActivity.this.showShortToast("查询手机运营商验证已提交成功");
										// Result code 23 is what this screen hands back to its
										// caller on every success path, including the one through
										// onActivityResult.
										CIdentityPhoneActivity.this.setResult(23);//请求到数据，返回
										CIdentityPhoneActivity.this.finish();
									} else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_FAIL")) {
										// DONE_FAIL and DONE_TIMEOUT show the bean's Msg and post
										// no further poll, so a new attempt starts again from the
										// submit button.
										CIdentityPhoneActivity.this.showShortToast(jhComBean.getMsg());
									} else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_TIMEOUT")) {
										CIdentityPhoneActivity.this.showShortToast(jhComBean.getMsg());
									}
								} else if (jhComBean.getReturnValue().getPhase().equals("RECEIVE")) {
									CIdentityPhoneActivity.this.showShortToast("查询手机运营商验证已提交成功");
									CIdentityPhoneActivity.this.setResult(23);//请求到数据，返回
									CIdentityPhoneActivity.this.finish();
								}
								else if (jhComBean.getReturnValue().getPhase().equals("DONE")) {
									CIdentityPhoneActivity.this.showShortToast("查询手机运营商验证已提交成功");
									CIdentityPhoneActivity.this.setResult(23);//请求到数据，返回
									CIdentityPhoneActivity.this.finish();
								}
							} else {
								CIdentityPhoneActivity.this.showShortToast(jhComBean.getMsg());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 处理错误
					}
				}, map);
		requestQueue.add(postRequest);
	}
	
	@Override
	protected void onDestroy() {
		// Removes only a poll that is still waiting in the handler's queue.
		handler.removeCallbacks(statusQuery);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code from the code screen leaves this screen open for another attempt.
		if (resultCode == 6) {//请求到数据，返回
			setResult(23);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
