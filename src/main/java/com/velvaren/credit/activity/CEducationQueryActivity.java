/*
 * Collects an education-record login name and password and submits them as a signed GET request.
 * The submit button first runs checkInput, which trims both fields into userName and password and
 * rejects either one when empty. Only after that does queryEducation read those fields, add the
 * user id, temp password and a timestamp, and sign them all. A reply whose Result is "1" closes
 * the screen with result code 25; any other reply shows its Msg.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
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
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学信查询界面
 */
public class CEducationQueryActivity extends CBaseActivity implements View.OnClickListener {

	private Context context;
	private ImageView leftIcon;
	private TextView commonTitle;
	private RequestQueue requestQueue;
	private EditTextWithClearButon etEduName,etEduPassword;
	/**
	 * Written by checkInput and read by queryEducation, so checkInput has to run first on every
	 * submit.
	 */
	private String userName,password;
	private TextView tvQueryPassword,tvAgreement;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edu_query);
		setImmerseLayout(findViewById(R.id.ll_edu_query));
		context = this;
	}

	@Override
	protected void findViewById() {
		// One queue is created here and serves every submit from this screen.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.edu_query);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		etEduName = (EditTextWithClearButon) findViewById(R.id.et_edu_name);
		etEduPassword = (EditTextWithClearButon) findViewById(R.id.et_edu_password);
		tvQueryPassword = (TextView) findViewById(R.id.tv_query_password);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement_edu);
		tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font>"
				+ "<font color=\"#12bb7f\">《服务告知书》</font>"));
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
	 * 检测输入的合法性
	 */
	private boolean checkInput() {
		boolean check = false;
		// Both values are trimmed, so the values sent and signed never carry leading or trailing
		// spaces, and input made only of spaces counts as empty.
		userName = etEduName.getText().toString().trim();
		password = etEduPassword.getText().toString().trim();
		if(TextUtils.isEmpty(userName)){
			showLongToast(R.string.regpage_txt_getcontent);
			return check;
		}
		if(TextUtils.isEmpty(password)){
			showLongToast(R.string.regpage_txt_getcontent);
			return check;
		}
		check = true;
		return check;
	}

	private void queryEducation() {
		final String timespan = Utils.getTimespan();
		// /api/xindai/tzsj/EducationSubmit
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sp.getUserId());
		params.put("temppass", sp.getTempPasswd());
		params.put("userName", userName);
		params.put("pwd", password);
		params.put("timespan", timespan);

		// The sign is CipherUtil.generatePassword over user id, temp password, name, password and
		// timespan, joined in exactly this order and followed by AppConfig.sKey. Changing any
		// value here without the same change in params gives a sign that no longer covers what was
		// sent.
		String sourceData = sp.getUserId() + sp.getTempPasswd() + userName + password + timespan+ AppConfig.sKey;
		String sign = CipherUtil.generatePassword(sourceData);

		params.put("sign", sign);
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/tzsj/EducationSubmit", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Result is compared as a string, so only the text "1" counts as success. A
					// reply with no Result key throws JSONException and falls to the generic
					// failure toast.
					if (new JSONObject(response).getString("Result").equals("1")) {
						showShortToast("查询已提交成功");
						// An activity that started this one for a result sees code 25 in
						// onActivityResult.
						setResult(25);
						finish();
					} else {
						showShortToast(new JSONObject(response).getString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("查询失败，请稍后重试");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley error, whether network or server, shows the same message.
				showShortToast("查询失败，请稍后重试");

			}
		}, params);

		requestQueue.add(postRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_icon:
				finish();
				break;
			case R.id.tv_query_password:
				// A failed check has already shown its own toast, so nothing more is done here.
				if(checkInput()) {
					queryEducation();
				}
				break;
			case R.id.tv_agreement_edu:
				Intent intent = new Intent(mContext, CommonWebViewActivity.class);
				intent.putExtra("url", AppConstant.serviceUrl);
				intent.putExtra("title", "服务告知书");
				intent.putExtra("isShare", false);
				startActivity(intent);
				break;
		}
	}


}
