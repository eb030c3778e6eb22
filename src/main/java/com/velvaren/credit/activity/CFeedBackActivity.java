/*
 * Feedback screen with a content box limited to 200 characters, a live remaining-count label, a
 * phone field and a submit button in the title bar. On each click, onClick copies both trimmed
 * fields into content and phonetxt, and checkInput validates them in order: phone present, phone
 * format, content present, no emoji, and content not made only of symbols. A valid form runs
 * takeFeedContent1, which calls takeFeedContentNew on a new thread to build a signed URL, attach
 * an HMAC header and read the reply. The thread reports back through handler messages 0, 1 and 2,
 * which are handled on the UI thread to hide the loading view and then show a toast or close the
 * screen.
 */
package com.velvaren.credit.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.StringFormatUtil;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class CFeedBackActivity extends CBaseActivity implements View.OnClickListener {

	private ImageView leftIcon;
	private TextView commonTitle, textnum, feedbackStep;
	private EditText fendbackContext;
	private EditTextWithClearButon feedbackPhone;
	private RequestQueue requestQueue;
	/**
	 * Set at the start of every onClick, including the back click, and read by checkInput.
	 */
	private String phonetxt, content;
	private LinearLayout loading;
	// 字数
	private int num = 200;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_feedback);
		setImmerseLayout(findViewById(R.id.feed_title_layout));
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.feedback);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		loading = (LinearLayout) findViewById(R.id.ll_loading);
		fendbackContext = (EditText) findViewById(R.id.et_fendback_context);
		feedbackPhone = (EditTextWithClearButon) findViewById(R.id.et_feedback_phone);
		textnum = (TextView) findViewById(R.id.tv_textnum);
		feedbackStep = (TextView) findViewById(R.id.right_txt);
		feedbackStep.setVisibility(View.VISIBLE);
		feedbackStep.setText(R.string.my_broker_ok);
		String editText = "您还可输入" + num + "个字";
		// The remaining count is passed as the text to colour, so the number inside the label is
		// drawn in R.color.red_text.
		setStringColor(editText, num + "", textnum);

	}

	/**
	 * StringFormatUtil colours the replace text inside editText1, and the result is set on tv.
	 */
	private void setStringColor(String editText1, String replace, TextView tv) {
		StringFormatUtil spanStr = new StringFormatUtil(CFeedBackActivity.this, editText1, replace, R.color.red_text).fillColor();
		tv.setText(spanStr.getResult());
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		feedbackStep.setOnClickListener(this);
		// The watcher is attached here, after findViewById has filled fendbackContext and textnum.
		feedBackTextNum(fendbackContext);

	}

	@Override
	protected void processLogic() {

	}

	// 输入框监听
	private void feedBackTextNum(EditText fendbackContext) {
		fendbackContext.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts down from num. With 150 characters the label reads 50; past the limit the
				// number goes negative before the trim below runs.
				int number = num - s.length();
				String editText = "你还可输入" + number + "个字";
				setStringColor(editText, number + "", textnum);
				selectionStart = fendbackContext.getSelectionStart();
				selectionEnd = fendbackContext.getSelectionEnd();
				// When the text exceeds num, the character just before the cursor is deleted, the
				// text is set back, and the cursor is restored. Typing a 201st character at the
				// end removes that character.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					fendbackContext.setText(s);
					fendbackContext.setSelection(tempSelection);
				}
			}
		});
	}

	/**
	 * 检测输入的合法性
	 */
	private boolean checkInput() {
		boolean check = false;
		// Matches text made entirely of characters outside letters, digits, underscore, the listed
		// ASCII and full-width punctuation, and the CJK range 一 to 龥. For example, "@@##" matches
		// and is rejected, while "@@a" does not match.
		String reg = "^[^a-zA-Z0-9_,.?!，。？！一-龥]+$";
		if (phonetxt == null || phonetxt.equals("")) {
			showLongToast(R.string.regpage_phone_format);
			return check;
		}
		// Accepts exactly 11 digits starting with 1: "13800000000" passes, while "23800000000" and
		// ten-digit numbers fail.
		if (!phonetxt.matches("^[1]\\d{10}$")) {
			showLongToast(R.string.regpage_txtremider_phone);
			return check;
		}
		if (TextUtils.isEmpty(content)) {
			showLongToast(R.string.regpage_txt_getcontent);
			return check;
		}
		if (containsEmoji(content)) {//如果包含有表情
			showLongToast(R.string.regpage_txt_unemoj);
			return check;
		}
		if (content.matches(reg)) {
			showLongToast(R.string.regpage_txt_uncorrect);
			return check;
		}
		check = true;
		return check;
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so that checkInput sees the values as they are at this click.
		content = fendbackContext.getText().toString().trim();
		phonetxt = feedbackPhone.getText().toString().trim();
		switch (v.getId()) {
			case R.id.left_icon:
				finish();
				break;
			case R.id.right_txt:// 点击提交按钮
				if (checkInput()) {
					takeFeedContent1();
				}
				break;
		}
	}
	/**
	 * 通过请求队列提交意见反馈
	 */
	private void takeFeedContent() {
		loading.setVisibility(View.VISIBLE);
		final String mobile = feedbackPhone.getText().toString().trim();
		final String content = fendbackContext.getText().toString().trim();

		final String timespan = Utils.getTimespan();
		// /api/question/feedback
		Map<String, String> params = new HashMap<String, String>();
		params.put("question", content);
		params.put("mobile", mobile);
		params.put("timespan", timespan);

		String sourceData = content + mobile + timespan + AppConfig.sKey;
		String sign = CipherUtil.generatePassword(sourceData);

		params.put("sign", sign);
		
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/question/feedback", new Response.Listener<String>() {
			@Override
			public void onResponse(String text) {
				try {
					if (new JSONObject(text).getString("Result").equals("1")) {
						Log.d("cc", "text : " + text);
						showShortToast("意见反馈提交成功");
						finish();
					} else {
						loading.setVisibility(View.GONE);
						showShortToast(new JSONObject(text).getString("Msg"));
					}
				} catch (JSONException e) {
					loading.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loading.setVisibility(View.GONE);
				if (error instanceof NetworkError || error instanceof NoConnectionError) {
					showShortToast(R.string.no_net_tip);
				} else {
					showShortToast(R.string.net_tip);
				}
			}
		}, params);

		requestQueue.add(postRequest);
		
	}
	
	/**
	 * 用线程的方式提交意见反馈
	 */
	private void takeFeedContent1() {
		loading.setVisibility(View.VISIBLE);
		// The network call runs off the UI thread, and results come back only through handler
		// because views must not be touched from here.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = takeFeedContentNew();
				Log.d("cc", "takeFeedContentNew : " + result);
				// An empty result posts nothing to handler.
				if (result != null&&!TextUtils.isEmpty(result)) {
					try {
						// getInt accepts both the number 1 and the string "1"; any other value
						// posts message 1 carrying Msg.
						if (new JSONObject(result).getInt("Result") == 1) {
							handler.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = new JSONObject(result).getString("Msg");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						// Text that is not JSON, such as the 网络访问失败 fallback from
						// takeFeedContentNew, lands here and only hides the loading view.
						handler.sendEmptyMessage(2);
						e.printStackTrace();
					}
				}
			}
		});
		t.start();
	}
	
	public String takeFeedContentNew(){
		String mobile = feedbackPhone.getText().toString().trim();
		String content = fendbackContext.getText().toString().trim();
		String timespan = Utils.getTimespan();
		// The sign covers the raw content, while the URL carries the content encoded by
		// MyRequest.encodeUrlParamValue. The mobile and timespan values go into the URL unencoded.
		String sign = CipherUtil.generatePassword(content+mobile+timespan+AppConfig.sKey);
		String mUrl = AppConfig.baseurl+"api/question/feedback?sign="+sign+
				"&mobile="+mobile+"&question="+MyRequest.encodeUrlParamValue(content)+"&timespan="+timespan;
		String result="";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			String date = Utils.getHttpDate();
			// SecretToken is an HMAC over a token built from the URL with its question value
			// swapped back to the raw content, so the token and the server must agree on that
			// unencoded form. The Date header carries the same date string used inside the token.
			conn.addRequestProperty("SecretToken", createAuth(dealUrl(mUrl, content), date));
			conn.addRequestProperty("Date", date);
			int code = conn.getResponseCode();
			Log.d("cc", "code : "+code);
			// 得到服务器的相应内容
			if (code == 200) {
				// 拿到服务器返回的结果
				InputStream is = conn.getInputStream();
				try {
					result = streamToString(is);
				} finally {
					is.close();
				}
			}else{
				// Any response code other than 200, and below, any exception, returns this fixed
				// text instead of JSON.
				result = "网络访问失败";
			}
		}catch (Exception e) {
			e.printStackTrace();
			result = "网络访问失败";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result; 	
	}
	
	private String createAuth(String requestURL, String date){
		String requestMethod = "GET";
		String body = "";
		// The token is the method, an empty body, the date and the URL, each separated by a
		// newline: "GET\n\n" + date + "\n" + requestURL.
		String token = requestMethod + "\n" + body + "\n" + date + "\n" + requestURL;
		String _key = "HMAC_SECRET_PLACEHOLDER";
		return HMAC.hmac(token, _key);
	}
	
	/**
	 * 将传递进来的消息内容换为用户输入的消息
	 * @param murl 请求地址
	 * @param changecontent 用户输入的消息
	 */
	private String dealUrl(String murl,String changecontent){
		// The value starts 9 characters after "question=", which is that key's length, and ends at
		// "&timespan=", so it relies on the parameter order set in takeFeedContentNew. For
		// "...&question=a%20b&timespan=..." the slice is "a%20b", which is then replaced by the
		// raw content.
		String replaceStr = murl.substring(murl.indexOf("question=")+9, murl.indexOf("&timespan="));	
		murl = murl.replace(replaceStr, changecontent);
		return murl;
	}
	
	// / 将输入流转化为 String 型
	public static String streamToString(InputStream is) {
		try {
			// 将流中的数据全部读取到Stringbuider中
			StringBuffer sb = new StringBuffer();
			int ss = -1;
			// Each byte becomes one char from 0 to 255. Encoding back with ISO-8859-1 restores the
			// exact bytes, which are then decoded as UTF-8, so multi-byte Chinese text comes
			// through intact.
			while ((ss = is.read()) != -1) {
				sb.append((char) ss);
			}
			byte[] bytes = sb.toString().getBytes("iso8859-1");
			return new String(bytes,"utf8");
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text is returned as the body, and it then fails JSON parsing in
			// takeFeedContent1.
			return e.toString();
		}                                                                                                                                                                                                                                                                                                                                                                                                                  
	} 
	
	/**
	 * Created with the no-argument constructor while the activity is being built, so handleMessage
	 * runs on that thread's looper, the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://表示数据上传成功
				loading.setVisibility(View.GONE);
				showShortToast("意见反馈提交成功");
				finish();
				break;
			case 1://表示返回的数据对象有问题
				loading.setVisibility(View.GONE);
				String string = (String) msg.obj;
				showShortToast(string);
				break;
			// A parse failure hides the loading view without any toast.
			case 2:
				loading.setVisibility(View.GONE);
				break;

			default:
				break;
			}	
		}
	};
	
	/**
	 * 检测是否有emoji表情
	 * @param source
	 * @return
	 */
	public static boolean containsEmoji(String source) {
		// Checks one UTF-16 unit at a time. Any surrogate half, such as the first unit of 😀
		// (0xD83D), falls outside the allowed ranges and counts as emoji. So do control characters
		// below 0x20 other than tab, newline and carriage return, and the units 0xFFFE and 0xFFFF.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isNonEmojiCharacter(codePoint)) { 
				//如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	private static boolean isNonEmojiCharacter(char codePoint) {
		// The allowed units are 0x0, tab, LF, CR, 0x20 to 0xD7FF, and 0xE000 to 0xFFFD.
		return (codePoint == 0x0) ||
				(codePoint == 0x9) ||
				(codePoint == 0xA) ||
				(codePoint == 0xD) ||
				((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

}
