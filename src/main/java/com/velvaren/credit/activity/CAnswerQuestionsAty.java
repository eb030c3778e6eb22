/*
 * Shows five knowledge-based questions passed in through the "content" intent extra, collects the
 * chosen answers and posts them to the server. processLogic parses the extra's "Msg" JSON into one
 * AnswerQuestion and copies its five question-and-option groups into AnswerQuestionsVO rows that
 * back the list adapter. onClick writes each row's answerresult back into that same
 * AnswerQuestion, serializes it with Gson and passes the JSON to postAnswerQuestion. The POST
 * carries form parameters signed with CipherUtil and a SecretToken header that createAuth builds
 * from authDate, which getHeaders sets first. On Result "1" the query-code result screen opens;
 * otherwise the server's Msg is shown.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.AnswerQuestionsAdapter;
import com.velvaren.credit.bean.AnswerQuestion;
import com.velvaren.credit.bean.AnswerQuestionsVO;
import com.velvaren.credit.common.CreditApplication;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description 描述： 授权成功，填写问题界面
**/
public class CAnswerQuestionsAty extends CBaseActivity implements View.OnClickListener {

	private TextView commonTitle;
	private TextView tvAnswerSubmit;
	private ListView lvAnswerQuestion;
	private RequestQueue requestQueue;
	/**
	 * Kept after parsing so onClick can fill in the answers and serialize the whole object again,
	 * question and option text included.
	 */
	private  AnswerQuestion answerQuestion;
	/**
	 * Always five rows in a fixed order; row i pairs with the KbaList i getters and setters, and
	 * onClick reads each row's answerresult by that index.
	 */
	private List<AnswerQuestionsVO> answerQuestionsvos;
	private Gson gson;
	private BGARefreshLayout bgaRefresh;
	/**
	 * Written in getHeaders just before createAuth reads it, so the signed string and the Date
	 * header carry the same value.
	 */
	private String authDate;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_answer_question);
		setImmerseLayout(findViewById(R.id.rootview));
	}

	@Override
	protected void findViewById() {
		requestQueue = Volley.newRequestQueue(CreditApplication.getInstance().getApplicationContext());
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText("回答问题申请查询码");
	 	tvAnswerSubmit = (TextView) findViewById(R.id.tv_answer_submit);
		lvAnswerQuestion = (ListView) findViewById(R.id.lv_answer_question);
		bgaRefresh = (BGARefreshLayout) findViewById(R.id.bga_refresh);

	}

	@Override
	protected void setListener() {
		tvAnswerSubmit.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();
		// The extra is a JSON object whose "Msg" field holds the AnswerQuestion JSON as a string,
		// so it is parsed in two steps.
		String contenr = getIntent().getStringExtra("content");
		MyLog.d("dd","content------"+contenr);
		try {
			JSONObject jsonObject = new JSONObject(contenr);
			String msg = jsonObject.getString("Msg");
			answerQuestion = new Gson().fromJson(msg, new TypeToken<AnswerQuestion>() {
			}.getType());
			answerQuestionsvos = new ArrayList<>();
			MyLog.d("dd","msg------"+msg);

			// Each row takes one question and its five options from one numbered group; rows 1 to
			// 4 repeat the pattern for groups 1 to 4.
			final AnswerQuestionsVO answerQuestionsvo0 = new AnswerQuestionsVO();
			answerQuestionsvo0.question = answerQuestion.getKbaList0Question();
			answerQuestionsvo0.options1 = answerQuestion.getKbaList0Options1();
			answerQuestionsvo0.options2 = answerQuestion.getKbaList0Options2();
			answerQuestionsvo0.options3 = answerQuestion.getKbaList0Options3();
			answerQuestionsvo0.options4 = answerQuestion.getKbaList0Options4();
			answerQuestionsvo0.options5 = answerQuestion.getKbaList0Options5();

			final AnswerQuestionsVO answerQuestionsvo1 = new AnswerQuestionsVO();
			answerQuestionsvo1.question = answerQuestion.getKbaList1Question();
			answerQuestionsvo1.options1 = answerQuestion.getKbaList1Options1();
			answerQuestionsvo1.options2 = answerQuestion.getKbaList1Options2();
			answerQuestionsvo1.options3 = answerQuestion.getKbaList1Options3();
			answerQuestionsvo1.options4 = answerQuestion.getKbaList1Options4();
			answerQuestionsvo1.options5 = answerQuestion.getKbaList1Options5();

			final AnswerQuestionsVO answerQuestionsvo2 = new AnswerQuestionsVO();
			answerQuestionsvo2.question = answerQuestion.getKbaList2Question();
			answerQuestionsvo2.options1 = answerQuestion.getKbaList2Options1();
			answerQuestionsvo2.options2 = answerQuestion.getKbaList2Options2();
			answerQuestionsvo2.options3 = answerQuestion.getKbaList2Options3();
			answerQuestionsvo2.options4 = answerQuestion.getKbaList2Options4();
			answerQuestionsvo2.options5 = answerQuestion.getKbaList2Options5();

			final AnswerQuestionsVO answerQuestionsvo3 = new AnswerQuestionsVO();
			answerQuestionsvo3.question = answerQuestion.getKbaList3Question();
			answerQuestionsvo3.options1 = answerQuestion.getKbaList3Options1();
			answerQuestionsvo3.options2 = answerQuestion.getKbaList3Options2();
			answerQuestionsvo3.options3 = answerQuestion.getKbaList3Options3();
			answerQuestionsvo3.options4 = answerQuestion.getKbaList3Options4();
			answerQuestionsvo3.options5 = answerQuestion.getKbaList3Options5();

			final AnswerQuestionsVO answerQuestionsvo4 = new AnswerQuestionsVO();
			answerQuestionsvo4.question = answerQuestion.getKbaList4Question();
			answerQuestionsvo4.options1 = answerQuestion.getKbaList4Options1();
			answerQuestionsvo4.options2 = answerQuestion.getKbaList4Options2();
			answerQuestionsvo4.options3 = answerQuestion.getKbaList4Options3();
			answerQuestionsvo4.options4 = answerQuestion.getKbaList4Options4();
			answerQuestionsvo4.options5 = answerQuestion.getKbaList4Options5();

			// The order of these adds fixes the indexes that onClick uses with get(0) through
			// get(4).
			answerQuestionsvos.add(answerQuestionsvo0);
			answerQuestionsvos.add(answerQuestionsvo1);
			answerQuestionsvos.add(answerQuestionsvo2);
			answerQuestionsvos.add(answerQuestionsvo3);
			answerQuestionsvos.add(answerQuestionsvo4);

			for (int i = 0; i < answerQuestionsvos.size(); i++) {
				MyLog.d("dd", "answerQuestionsvos-----" + answerQuestionsvos.get(i).toString());
			}
		} catch (JSONException e) {
		  }
		// The adapter receives the same list object, so the rows it shows are the ones whose
		// answerresult onClick reads.
		AnswerQuestionsAdapter answerQuestionsAdapter  = new AnswerQuestionsAdapter(CAnswerQuestionsAty.this,answerQuestionsvos);
		lvAnswerQuestion.setAdapter(answerQuestionsAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_answer_submit:
				// Answers go back by index, so row 0 fills group 0's result and so on up to row 4.
				answerQuestion.setKbaList0Answerresult(answerQuestionsvos.get(0).answerresult);
				answerQuestion.setKbaList1Answerresult(answerQuestionsvos.get(1).answerresult);
				answerQuestion.setKbaList2Answerresult(answerQuestionsvos.get(2).answerresult);
				answerQuestion.setKbaList3Answerresult(answerQuestionsvos.get(3).answerresult);
				answerQuestion.setKbaList4Answerresult(answerQuestionsvos.get(4).answerresult);
				// The full object, with the questions, options and the five results, is sent as
				// the "questions" form parameter.
				String tojson = gson.toJson(answerQuestion, AnswerQuestion.class);
				MyLog.d("dd","tojson----------"+tojson);
				postAnswerQuestion(tojson);
				break;
		}
	}

	private void postAnswerQuestion(final String tojson) {
		StringRequest stringRequest=new StringRequest(Request.Method.POST, AppConfig.baseurl + "api/xindai/zkhx/SubmitKBA", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// 处理请求成功返回的数据
				try {
					MyLog.d("dd", "CAnswerQuestionsAty----text--" +s);
					JSONObject jsonObject = new JSONObject(s);
					String result = jsonObject.getString("Result");
					// Result is compared as the string "1"; any other value shows the server's Msg
					// instead.
					if (result.equals("1")) {
						CAnswerQuestionsAty.this.startActivity(new Intent(CAnswerQuestionsAty.this, CApplyQueryCodeResultAty.class));
					}else {
						showLongToast(jsonObject.getString("Msg"));
					}
				} catch (JSONException e) {
		     	e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {

			// 设置http请求的请求参数
			@Override
			protected Map<String, String> getParams() {
				// The sign is generatePassword over userid, temppass, timespan and sKey joined in
				// that order; for userid "u1", temppass "p2" and timespan "t3" the input is
				// "u1p2t3" followed by sKey. The same timespan is sent as its own parameter.
				Map<String, String> params = new HashMap<String, String>();
				String timespan = Utils.getTimespan();
				params.put("timespan", timespan);
				params.put("userid", sp.getUserId());
				params.put("temppass", sp.getTempPasswd());
				params.put("questions", tojson);
				params.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + timespan + AppConfig.sKey));

				return params;
			}

			// 设置请求头
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// A fresh HTTP date is taken for each header build and stored before createAuth,
				// which reads authDate rather than taking the date as an argument.
				authDate = Utils.getHttpDate();
				String auth = createAuth(AppConfig.baseurl + "api/xindai/zkhx/SubmitKBA");
				headers.put("SecretToken", auth);
				headers.put("prjid", CreditApplication.getProjectId());
				headers.put("channelId", CreditApplication.getChannelId());
				headers.put("subChanelId","-1");
				headers.put("platform", "2");
				headers.put("version", Utils.getVersionName(CreditApplication.getInstance().getApplicationContext()));
				headers.put("imei", Utils.getDeviceId(CreditApplication.getInstance().getApplicationContext()));
				headers.put("Date", authDate);
				headers.put("Charset","utf-8");
				return headers;
			}


			// 设置Content-Type
			public String getBodyContentType() {
				// Matches the form encoding Volley uses for the getParams map, with UTF-8 as the
				// charset.
				return String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");
			}

			// 设置请求超时时间
			@Override
			public void setRetryPolicy(RetryPolicy retryPolicy) {
				// Whatever policy is passed in is replaced: a 60000 ms timeout, one retry and a
				// backoff multiplier of 1.0.
				super.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Builds the string to sign as the verb, an empty content-type line, the date and the URL,
	 * each separated by a newline, then returns its HMAC under the secret; for date D and URL U
	 * the signed text is "POST\n\nD\nU".
	 */
	public String createAuth(String url)
	{
		String secret = "YOUR_HMAC_SECRET";
		String verb = "POST\n";
		String contentType = "\n";
		String date = authDate;
		String temp = verb +contentType +date +"\n" +url;
		return HMAC.hmac(temp, secret);
	}
}
