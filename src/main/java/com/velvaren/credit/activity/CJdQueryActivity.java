/*
 * Collects an account name and password, starts a remote query task with CreateJdTask and polls
 * QueryNormalTaskStatus until the task settles. When queryJDJH gets Result 1 and errorCode 0000,
 * it posts statusQuery after 1 s. getJHComStatus re-posts it every 2 s while the login phase is
 * DOING and opens CIdentifyCodeJHActivity when a code is awaited; on success it sets result 28 and
 * finishes. A result code 6 from a code screen also ends this screen with 28, and onDestroy
 * removes any pending statusQuery so no poll fires afterwards.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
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
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 京东查询
 * 
 */
public class CJdQueryActivity extends CBaseActivity implements View.OnClickListener {
	private ImageView leftIcon;
	private TextView commonTitle;
	private EditTextWithClearButon etJdName;
	private EditTextWithClearButon etJdAccount;
	private EditTextWithClearButon etJdPassword;
	private TextView tvAgreement;
	private TextView tvQueryPassword;
	private RequestQueue requestQueue;
	private Context context;
	/**
	 * Latest parsed task status, replaced on each poll response.
	 */
	private JhComBean jhComBean;
	private Handler handler = new Handler();
	/** Queries the task's status again; posted with a delay, so that the screen does not wait. */
	private Runnable statusQuery = new Runnable() {
		@Override
		public void run() {
			getJHComStatus();
		}
	};
	/**
	 * Set by checkInput and read by every request builder, so checkInput must run before a request
	 * is sent.
	 */
	private String userName;
	private String password;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_jd_query);
		setImmerseLayout(findViewById(R.id.ll_jd_query));
		context = this;
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.jd_query);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		etJdName = (EditTextWithClearButon) findViewById(R.id.et_jd_name);
		etJdAccount = (EditTextWithClearButon) findViewById(R.id.et_jd_account);
		etJdPassword = (EditTextWithClearButon) findViewById(R.id.et_jd_password);
		tvQueryPassword = (TextView) findViewById(R.id.tv_query_jd);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement_jd);
		// 服务告知书文字处理
		tvAgreement
				.setText(Html
						.fromHtml("<font color=\"#999999\">我已阅读并同意 </font><font color=\"#12bb7f\">《服务告知书》</font>"));
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		tvQueryPassword.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * Trims the account and password fields into userName and password; if either is empty it
	 * shows the same toast and returns false. The name field is not checked.
	 */
	private boolean checkInput() {
		boolean result = false;
		userName = etJdAccount.getText().toString().trim();
		password = etJdPassword.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showLongToast(R.string.regpage_txt_getcontent);
		} else if (TextUtils.isEmpty(password)) {
			showLongToast(R.string.regpage_txt_getcontent);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon: // 标题返回
			finish();
			break;
		case R.id.tv_agreement_jd:// 查看服务告知书
			Intent intent = new Intent(mContext, CommonWebViewActivity.class);
			intent.putExtra("url", AppConstant.serviceUrl);
			intent.putExtra("title", "服务告知书");
			intent.putExtra("isShare", false);
			startActivity(intent);
			break;
		case R.id.tv_query_jd:// 京东查询
			if (checkInput()) {
				queryJDJH();
			}
			break;
		}
	}

	/**
	 * Sends the account and the password (under the key pwd) to JdInfoQuery. errorCode 0010 waits
	 * 1 s and then calls getCommStatus; any other code shows Msg.
	 */
	private void queryJD() {
		String timespan = Utils.getTimespan();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sp.getUserId());
		params.put("temppass", sp.getTempPasswd());
		params.put("userName", userName);
		params.put("pwd", password);
		params.put("timespan", timespan);
		String sign = CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + userName + password + timespan
				+ AppConfig.sKey);
		params.put("sign", sign);
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/tzsj/JdInfoQuery", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (new JSONObject(response).getString("errorCode")
									.equals("0010")) {
								Thread.sleep(1000);
								getCommStatus();
							} else {
								showShortToast(new JSONObject(response)
										.getString("Msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		requestQueue.add(postRequest);
	}

	/**
	 * Signs with the fixed type value 2048 in place of credentials. errorCode 0001 opens
	 * CIdentifyCodeActivity with request code 113; 0100 shows Msg, sets result 28 and finishes;
	 * any other code only shows Msg.
	 */
	private void getCommStatus() {
		String timespan = Utils.getTimespan();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sp.getUserId());
		params.put("temppass", sp.getTempPasswd());
		params.put("type", "2048");
		params.put("timespan", timespan);
		String sign = CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + "2048" + timespan + AppConfig.sKey);
		params.put("sign", sign);
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/tzsj/CommonQueryStatus",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (new JSONObject(response).getString("errorCode")
									.equals("0001")) {
								Intent intent = new Intent(
										CJdQueryActivity.this,
										CIdentifyCodeActivity.class);
								intent.putExtra("isFrom", "Jd");
								startActivityForResult(intent, 113);
							} else if (new JSONObject(response).getString(
									"errorCode").equals("0100")) {
								showShortToast(new JSONObject(response)
										.getString("Msg"));
								setResult(28);
								finish();
							} else {
								showShortToast(new JSONObject(response)
										.getString("Msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		requestQueue.add(postRequest);
	}

	/**
	 * Same parameters and sign string as queryJD, except the password key is "password". The task
	 * is created here, and polling starts only when Result is 1 and errorCode is 0000; Result 1
	 * with another code does nothing.
	 */
	private void queryJDJH() {
		String timespan = Utils.getTimespan();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sp.getUserId());
		params.put("temppass", sp.getTempPasswd());
		params.put("userName", userName);
		params.put("password", password);
		params.put("timespan", timespan);
		String sign = CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + userName + password + timespan
				+ AppConfig.sKey);
		params.put("sign", sign);
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/jhsj/CreateJdTask", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Result is read as an int here, while the other handlers compare
							// strings.
							if (new JSONObject(response).getInt("Result") == 1) {
								if (new JSONObject(response).getString(
										"errorCode").equals("0000")) {
									handler.postDelayed(statusQuery, 1000);
								}
							} else {
								showShortToast(new JSONObject(response)
										.getString("Msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		requestQueue.add(postRequest);
	}

	@Override
	protected void onDestroy() {
		// Drops a queued poll so getJHComStatus does not run after the screen is destroyed.
		handler.removeCallbacks(statusQuery);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 6 ends this screen with 28, whatever the request code; other results
		// leave the user here to retry.
		if (resultCode == 6) {
			setResult(28);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Signs with taskType 2048 and branches first on phase, then on phase_status. Polling timeline
	 * example: first poll at 1 s after task creation, then, while DOING, another 2 s after each
	 * response, e.g. at about 3 s and 5 s plus request time.
	 */
	private void getJHComStatus() {
		String timespan = Utils.getTimespan();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sp.getUserId());
		params.put("temppass", sp.getTempPasswd());
		params.put("taskType", "2048");
		params.put("timespan", timespan);
		String sign = CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + "2048" + timespan + AppConfig.sKey);
		params.put("sign", sign);
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/jhsj/QueryNormalTaskStatus",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only a null body is skipped; the parsed bean's fields are then read
						// without further checks.
						if (response != null) {
							jhComBean = new Gson().fromJson(response,
									new TypeToken<JhComBean>() {
									}.getType());
							if (jhComBean.getResult() == 1) {
								if (jhComBean.getReturnValue().getPhase()
										.equals("LOGIN")) {
									if (jhComBean.getReturnValue()
											.getPhase_status()
											.equals("WAIT_CODE")) {
										// In WAIT_CODE, type sms opens the code screen with an
										// empty imgUrl. Any other type passes the input value as
										// imgUrl and needs it non-empty, else a toast asks the
										// user to fetch the code again.
										if (jhComBean.getReturnValue()
												.getInput().getType()
												.equals("sms")) {
											Intent intent = new Intent(
													CJdQueryActivity.this,
													CIdentifyCodeJHActivity.class);
											intent.putExtra("isFrom", "Jd");
											intent.putExtra("imgUrl", "");
											startActivityForResult(intent,
													113);
										} else {
											if (!TextUtils
													.isEmpty(jhComBean
															.getReturnValue()
															.getInput()
															.getValue())) {
												Intent intent = new Intent(
														CJdQueryActivity.this,
														CIdentifyCodeJHActivity.class);
												intent.putExtra("isFrom",
														"Jd");
												intent.putExtra(
														"imgUrl",
														jhComBean
																.getReturnValue()
																.getInput()
																.getValue());
												startActivityForResult(
														intent, 113);
											} else {
												showShortToast("获取图片验证码出错，请重新获取");
											}
										}

									} else if (jhComBean.getReturnValue()
											.getPhase_status()
											.equals("DOING")) {
										// Calls this method again in 2 s to send a new
										// status request.
										handler.postDelayed(statusQuery, 2000);
									} else if (jhComBean.getReturnValue()
											.getPhase_status()
											.equals("DONE_SUCC")) {
										// A successful login phase reports success, sets result 28
										// and closes this screen, like the RECEIVE and DONE phases
										// below.
										showShortToast("京东验证已提交成功");
										setResult(28);
										finish();
									} else if (jhComBean.getReturnValue()
											.getPhase_status()
											.equals("DONE_FAIL")) {
										// DONE_FAIL and DONE_TIMEOUT only show the server's Msg;
										// no new poll is posted, so polling stops here. An
										// unlisted phase_status also ends polling silently.
										showShortToast(jhComBean.getMsg());
									} else if (jhComBean.getReturnValue()
											.getPhase_status()
											.equals("DONE_TIMEOUT")) {
										showShortToast(jhComBean.getMsg());
									}
								} else if (jhComBean.getReturnValue()
										.getPhase().equals("RECEIVE")) {
									showShortToast("京东验证已提交成功");
									setResult(28);
									finish();
								} else if (jhComBean.getReturnValue()
										.getPhase().equals("DONE")) {
									showShortToast("京东验证已提交成功");
									setResult(28);
									finish();
								}
							} else {
								showShortToast(jhComBean.getMsg());
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		requestQueue.add(postRequest);
	}
}
