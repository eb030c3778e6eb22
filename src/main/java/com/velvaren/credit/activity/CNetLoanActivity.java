/*
 * Lets the user submit a mobile number for a server check, and closes with a result when the
 * server accepts it. The base class hooks build the views and wire the clicks. A click on the
 * submit view passes a blank check and goes to identityPhone, which signs the request and adds it
 * to the queue made when the views were found. A reply whose Result is 1 sets result code 31 and
 * finishes the screen; any other reply shows the server's Msg text, and network failures are only
 * logged.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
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
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CNetLoanActivity extends CBaseActivity implements View.OnClickListener {

	private EditTextWithClearButon etNetPhone;
	private TextView tvSubmit;
	private TextView tvAgreement;
	private TextView commonTitle;
	private ImageView leftIcon;

	private RequestQueue requestQueue;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_net_loan);
		setImmerseLayout(findViewById(R.id.rl_net_loan1));
	}

	@Override
	protected void findViewById() {
		// The queue is created here so that it already exists when a submit click reaches
		// identityPhone.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.net_loan_query);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);

		etNetPhone = (EditTextWithClearButon) findViewById(R.id.et_net_phone);
		tvSubmit = (TextView) findViewById(R.id.tv_identity_ok);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement_net);
		tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font><font color=\"#12bb7f\">《服务告知书》</font>"));

	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);

	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_agreement_net:
				//跳转到服务告知书
				Intent intent = new Intent(mContext, CommonWebViewActivity.class);
				// The agreement link opens the shared web view screen with the service notice
				// address, a fixed title and sharing turned off.
				intent.putExtra("url", AppConstant.serviceUrl);
				intent.putExtra("title", "服务告知书");
				intent.putExtra("isShare", false);
				startActivity(intent);
				break;
			case R.id.tv_identity_ok:
				// The value checked here is the mobile number. Only
				// emptiness is checked, so any non-blank text is sent to the server.
				String mobile = etNetPhone.getText().toString().trim();
				if(!TextUtils.isEmpty(mobile)){
					identityPhone(mobile);
				}else {
					// Blank input is never sent; the user only gets a prompt asking for a correct
					// phone number.
					showShortToast("请输入正确手机号码");
				}
				break;
			case R.id.left_icon://返回
				finish();
				break;

		}
	}

	//处理接口验证手机号码的请求
	private void identityPhone(String mobile) {
		// The sign comes from CipherUtil.generatePassword applied to user id, temporary password,
		// mobile, timespan and the app key, joined with no separators in that order. The first
		// four of these values are also sent as separate params.
		String timespan = Utils.getTimespan();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sp.getUserId());
		params.put("temppass", sp.getTempPasswd());
		params.put("mobile", mobile);
		params.put("timespan", timespan);
		params.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + mobile + timespan + AppConfig.sKey));

		String url = "api/xindai/jhsj/MultipleLoan";
		MyRequest postRequest = new MyRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (result != null) {
							try {
								// A Result of 1 means the number was accepted. The other branch
								// parses the body again to read Msg. A body that is not JSON, or
								// that lacks the key being read, is caught and printed, and the
								// screen stays open with no message.
								int ret = new JSONObject(result).getInt("Result");
								if (ret == 1) {
									Toast.makeText(mContext, "验证通过", Toast.LENGTH_SHORT).show();
									// Result code 31 goes back to the starting screen just before
									// this one finishes.
									setResult(31);
									finish();
								} else {
									showShortToast(new JSONObject(result).getString("Msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged, so the user sees no feedback when the request
				// fails.
				MyLog.d("cc", "error: " + error);
			}
		},
				params
		);
		requestQueue.add(postRequest);
	}
}
