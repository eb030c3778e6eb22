/*
 * Takes a credit-report query code and submits it as a signed GET request to ZxDownloadReport. The
 * button first runs submit, which only rejects a blank code; enquiryCreditReporta then sends the
 * code with the user id, temp password and a timestamp. An errorCode of "0000" broadcasts the
 * action "credit_reporting" and closes the screen. Other replies show Msg, and failures show one
 * of two network tips.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConfig;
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

public class CEnquiryCreditReportaAty extends CBaseActivity implements View.OnClickListener{
               
	private TextView commonTitle;
	private Button tvCreditNext;	
	private EditTextWithClearButon tvCreditQueryCode;
	private RequestQueue requestQueue;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_enquiry_credit);
		setImmerseLayout(findViewById(R.id.rootview));
		// The queue is built in loadViewLayout, before any click that uses it.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,this);
	}

	@Override
	protected void findViewById() {
		commonTitle=(TextView) findViewById(R.id.common_title);
		commonTitle.setText("查询征信报告");
		tvCreditQueryCode=(EditTextWithClearButon) findViewById(R.id.tv_credit_query_code);
		tvCreditNext=(Button) findViewById(R.id.tv_credit_next);
		
	}

	@Override
	protected void setListener() {
		tvCreditNext.setOnClickListener(this);
		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_credit_next:
			if (submit()) {
				enquiryCreditReporta();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 查询征信报告
	 */
	private void enquiryCreditReporta() {
		// Unlike the check in submit, the code is not trimmed here, so any surrounding spaces are
		// both sent and signed.
		String queryCode = tvCreditQueryCode.getText().toString();
		String timespan = Utils.getTimespan();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("userid", sp.getUserId());
		maps.put("temppass", sp.getTempPasswd());
		maps.put("tradeCode", queryCode);
		maps.put("timespan", timespan);
		// The sign covers user id, temp password, query code and timespan in this order, plus
		// AppConfig.sKey, and is then hashed by CipherUtil.generatePassword. These values must
		// match those put in maps.
		String sign = sp.getUserId() + sp.getTempPasswd()+ queryCode + timespan + AppConfig.sKey;
		sign = CipherUtil.generatePassword(sign);
		maps.put("sign", sign);
		MyRequest myRequest = new MyRequest(Request.Method.GET,
				"api/xindai/zkhx/ZxDownloadReport",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// A null body is ignored without any toast.
						if (result != null) {
							MyLog.d("dd", "result---------" + result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Success here depends on errorCode being "0000", not on Result. A
								// reply without errorCode throws JSONException and shows the net
								// tip.
								if (jsonObject.getString("errorCode").equals("0000")) {
									showShortToast("已提交认证");
									Intent intent = new Intent();
									// Any receiver registered for "credit_reporting" is told the
									// query was submitted before this screen finishes.
									intent.setAction("credit_reporting");
									mContext.sendBroadcast(intent);
									finish();
								} else {
									showShortToast(jsonObject.getString("Msg"));
								}
							} catch (JSONException e) {
								Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();

							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Connection problems get the no-network tip; every other error, such as a timeout
				// or a server error, gets the general net tip.
				if ((arg0 instanceof NetworkError)
						|| (arg0 instanceof NoConnectionError)) {
					Toast.makeText(mContext, R.string.no_net_tip,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.net_tip,Toast.LENGTH_SHORT).show();
				}
			}

		}, maps);

		requestQueue.add(myRequest);
	}
	
	
    private boolean submit(){
    	String code=tvCreditQueryCode.getText().toString().trim();
    	// Input made only of whitespace is trimmed to empty and rejected.
    	if(TextUtils.isEmpty(code)){
    		Toast.makeText(this, "请输入查询码", Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	return true;
    }

}
