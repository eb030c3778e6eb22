/*
 * Binds the key and type passed in the starting intent to a mobile number: the user enters a phone
 * number, requests an SMS code, and either links an existing account or creates one with a
 * nickname after ticking the agreement box. The code request and the follow-up user info request
 * go through a Volley queue, while the bind runs as a blocking HttpURLConnection GET on a worker
 * thread whose reply is posted to the main-thread handler as what 0. That handler also drives the
 * resend countdown, and a second handler fills the code field from the SMS content observer. A
 * successful bind hands the returned user fields to sp's setters, then getUserInfo stores bank and
 * ID fields and broadcasts the login action, which this activity's own receiver answers by
 * finishing.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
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
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CBindAccountActivity extends CBaseActivity implements
		View.OnClickListener {
	private EditTextWithClearButon bindPhoneno;//手机号码
	private EditTextWithClearButon tvNickName;//昵称
	private EditTextWithClearButon authCode;//验证码
	
	private RequestQueue requestQueue;
	/**
	 * Starts as "2" but processLogic overwrites it with the intent's "type" extra; it goes into
	 * both the bind signature and the query string.
	 */
	private String type="2";
	private String Key;
	private String phoneTxt;
	private String nickName;
	/**
	 * "1" when linking an existing account, "0" when creating one; set by bindThirdAccountNew just
	 * before the URL is built.
	 */
	private String isuser;
	/**
	 * Shared by getNetAuthCode, which posts the first countdown tick, and the handler, which posts
	 * each following tick.
	 */
	private Message message;
	private TextView sendCode;
	private TextView tvAgreement;
	private TextView tvAction;
	private CheckBox bindReadexplain;
	/**
	 * Set by the radio group listener; when true the nickname is sent empty and the agreement box
	 * is not required.
	 */
	private Boolean hasAccount=false;

	private ReceiveBroadCast receiveBroadCast;
	private SmsObserver mObserver;

	/**
	 * Seconds left on the resend button; each tick decrements it, and it is reset to 59 when it
	 * reaches 0 so the next request starts a fresh countdown.
	 */
	private int timer=59;
	private RadioGroup rgpBinding;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bind_account);
		setImmerseLayout(findViewById(R.id.rootview));
	}

	@Override
	protected void findViewById() {
		// Queue used by getNetAuthCode and getUserInfo; the bind request does not go through it.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		tvAgreement=(TextView) findViewById(R.id.tv_agreement);
		((TextView)findViewById(R.id.common_title)).setText("账号绑定");
		rgpBinding=(RadioGroup)findViewById(R.id.rgp_binding);
		bindPhoneno = (EditTextWithClearButon) findViewById(R.id.et_bind_phoneno);
		authCode = (EditTextWithClearButon) findViewById(R.id.identifying_code);
		tvNickName=(EditTextWithClearButon) findViewById(R.id.et_nick_name);
		sendCode = (TextView) findViewById(R.id.resend);
		tvAction = (TextView) findViewById(R.id.tv_action);
		bindReadexplain=(CheckBox)findViewById(R.id.tv_reg_readexplain);
		tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font><font color=\"#12bb7f\">《斗斗金会员服务协议》</font>"));
	}

	@Override
	protected void setListener() {
		sendCode.setOnClickListener(this);
		tvAction.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		rgpBinding.setOnCheckedChangeListener(new MenuCheckedChangeListener());
	}

	@Override
	protected void processLogic() {
		Key=getIntent().getStringExtra("key");
		nickName=getIntent().getStringExtra("nickName");
		type=getIntent().getStringExtra("type");
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// The same action is sent by getUserInfo once the login data is stored, so receiving it
		// closes this screen; it is unregistered in onDestroy.
		filter.addAction("com.velvaren.group.loginsucc");
		registerReceiver(receiveBroadCast, filter);

		// The observer is handed mHandler so a code read from incoming SMS can be written into the
		// code field.
		mObserver = new com.velvaren.credit.service.SmsObserver(this, mHandler);
			/*注册内容观察者*/
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true,
				mObserver);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so checkInput, which uses the field rather than the view, sees
		// the current text.
		phoneTxt = bindPhoneno.getText().toString().trim();
		switch (v.getId()) {
			case R.id.resend:

				if (phoneTxt == null || phoneTxt.equals("")) {
					Toast.makeText(CBindAccountActivity.this, R.string.regpage_phone_format, Toast.LENGTH_LONG).show();
					return;
				} else if (!phoneTxt.matches("^[1]\\d{10}$")) {
					Toast.makeText(CBindAccountActivity.this, R.string.regpage_txtremider_phone, Toast.LENGTH_LONG).show();
					return;
				}
				// Disabled before the request so repeated taps cannot send several codes; the
				// Volley callbacks re-enable it on failure.
				sendCode.setClickable(false);
				sendCode.setBackgroundColor(getResources().getColor(R.color.gray_text));
				getNetAuthCode();
				break;
			case R.id.tv_agreement:
				Intent intent = new Intent(this, CommonWebViewActivity.class);
				intent.putExtra("url", AppConstant.agreeUrl);
				intent.putExtra("title", "服务协议");
				intent.putExtra("isShare", false);
				startActivity(intent);
				break;
			case R.id.tv_action:
				if (checkInput()){
					// The bind uses a blocking HttpURLConnection, so it runs off the main thread
					// and its result is posted back as what 0.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String response = bindThirdAccountNew();
							Message message = new Message();
							message.what = 0;
							message.obj = response;
							// Copied to a local because onDestroy sets the field to null; this
							// avoids sending to a destroyed screen.
							Handler h = handler;
							if (h != null) h.sendMessage(message);
						}
					}).start();
				}


				break;
		}
	}

	/**
	 * Checks run in order and only the first failure is shown; the nickname itself is never
	 * checked for emptiness.
	 */
	private Boolean checkInput() {
		if (phoneTxt == null || phoneTxt.equals("")) {
			Toast.makeText(CBindAccountActivity.this, R.string.regpage_phone_format, Toast.LENGTH_LONG).show();
			return false;
		} else if (!phoneTxt.matches("^[1]\\d{10}$")) {
			Toast.makeText(CBindAccountActivity.this, R.string.regpage_txtremider_phone, Toast.LENGTH_LONG).show();
			return false;
		}  else if (TextUtils.isEmpty(authCode.getText().toString())) {
			Toast.makeText(CBindAccountActivity.this, R.string.regpage_txt_getcode, Toast.LENGTH_LONG).show();
			return false;
		} else if (!hasAccount && !bindReadexplain.isChecked()) {
			Toast.makeText(CBindAccountActivity.this, R.string.regpage_txt_read_private, Toast.LENGTH_LONG).show();
			return false;
		}else
			return true;
	}

	/**
	 * Builds the signed bind URL, sends it with a SecretToken and Date header, and returns the
	 * body on HTTP 200, otherwise a failure text that the handler cannot parse as JSON and so
	 * reports as a network error.
	 */
	private String bindThirdAccountNew() {
		String phoneNum = bindPhoneno.getText().toString().trim();
		String code = authCode.getText().toString();

		String timespan = Utils.getTimespan();
		// nickName must be set here before dealUrl runs, because dealUrl reads this field to put
		// the raw name back.
		if (hasAccount){
			nickName="";
			isuser="1";
		}else{
			nickName = tvNickName.getText().toString();
			isuser="0";
		}
		// The signature covers the same values that are sent as query parameters, in this fixed
		// order, with the has-account flag as "1" or "0" followed by the timespan.
		String sign = CipherUtil
				.generatePassword(type + Key
						+ Utils.getLocalIpAddress(this)
						+ phoneNum + code + nickName +(hasAccount?"1":"0")+ timespan + AppConfig.sKey);

		// Only the name is URL-encoded; createAuth signs the URL with that encoding undone by
		// dealUrl.
		String path=AppConfig.baseurl + "api/user/adduserbind?sign=" + sign + "&moblie="
				+ phoneNum + "&isuser=" + isuser+"&timespan="
				+timespan + "&name="+ MyRequest.encodeUrlParamValue(nickName)+"&code="+code+"&type="+type+"&key="+Key+"&ip="+ Utils.getLocalIpAddress(this);
		String s;
		HttpURLConnection conn=null;
		try{
			URL url=new URL(path);
			conn=(HttpURLConnection)url.openConnection();
			// Thirty seconds for connecting only; no read timeout is set here.
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			// One date value is used for both the token and the Date header so the two agree.
			String date=Utils.getHttpDate();
			conn.addRequestProperty("SecretToken",createAuth(dealUrl(path),date));
			conn.addRequestProperty("Date", date);
			int responseCode=conn.getResponseCode();
			if(responseCode==200){
				InputStream is=conn.getInputStream();
				s=streamToString(is);
				is.close();
			}else {
				s="网络访问失败";
			}

		}catch(Exception e){
			e.printStackTrace();
			s="网络访问失败";
		}finally{
			// Runs on success and on failure, releasing the connection in either case.
			if(conn!=null) conn.disconnect();
		}

		return s;
	}

	private String createAuth(String url, String date){
		// The string to sign is the method, two empty lines, the date, then the URL. The caller
		// passes the same date it sends in the Date header.
		String sign = "GET\n\n" + date + "\n"+ url;
		return HMAC.hmac(sign,"YOUR_HMAC_SECRET");
	}

	private String dealUrl(String url){
		// Reads the nickname that bindThirdAccountNew just stored, so this must only be called
		// after that assignment.
		String nickName=this.nickName;
		// Cuts out the encoded name between "&name=" and "&code=" (6 is the length of "&name=")
		// and puts the raw name that was sent back, so the token is computed over the unencoded name.
		// For example, "&name=a%20b&code=" gives back "a b". "&name=" has to come before "&code="
		// in the URL.
		int start=url.indexOf("&name=")+6;
		String oldName =url.substring(start,url.indexOf("&code="));
		return url.substring(0,start)+nickName+url.substring(start+oldName.length());
	}


	/**
	 * Reads one byte at a time into chars 0 to 255, then turns them back into the same bytes
	 * through ISO-8859-1 and decodes those as UTF-8; for example the bytes C3 A9 come out as "é".
	 * On failure the exception text is returned instead of throwing.
	 */
	public static String streamToString(InputStream is){
		try{
			StringBuffer sb=new StringBuffer();
			int c;
			while((c=is.read())!=-1) sb.append((char)c);
			byte[] bytes = sb.toString().getBytes("iso8859-1");
			return new String(bytes, "utf8");
		}catch(Exception e){
			e.printStackTrace();
			return e.toString();
		}
	}



	private void bindThirdAccount() {
		String phoneNum = bindPhoneno.getText().toString().trim();
		String code = authCode.getText().toString();

		// 传递参数
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("type", type+"");
		map.put("key", Key);
		map.put("ip", Utils.getLocalIpAddress(this));
		map.put("moblie", phoneNum);
		map.put("code", code);
		if (hasAccount){
			nickName="";
			map.put("isuser", "1");
		}else{
			nickName = tvNickName.getText().toString();
			map.put("isuser", "0");
		}
		map.put("name", nickName);
		String sign = CipherUtil
				.generatePassword(type + Key
						+ Utils.getLocalIpAddress(this)
						+ phoneNum + code + nickName +(hasAccount?"1":"0")+ timespan + AppConfig.sKey);
		map.put("sign", sign);

		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/user/adduserbind", new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(text);
							if (jsonObject.getString("Result").equals("1")) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("ReturnValue");
								sp.setUserId(jsonObject2.getString("Id"));
								sp.setName(jsonObject2.getString("Name"));
								sp.setTempPasswd(jsonObject2.getString("TempPassWord"));
								sp.setIsShowClient(jsonObject2.optBoolean("IsShowUrl", false));
								getUserInfo(jsonObject2.getString("Id"),jsonObject2.getString("TempPassWord"));
								sp.setUserState(Integer.parseInt(TextUtils.isEmpty(jsonObject2.getString("Types")) ? "0"
										: jsonObject2.getString("Types")));
							} else {
								Toast.makeText(
										CBindAccountActivity.this,
										new JSONObject(text)
												.getString("Msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * Fetches bank card and ID details for the freshly bound user, stores them through sp, and
	 * then broadcasts the login action; that broadcast is also sent on a non-success result or a
	 * Volley error, but not when the reply fails to parse.
	 */
	private void getUserInfo(final String id, final String tempPsd) {
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("exchangeid", "2");
		map.put("userid", id);
		map.put("temppass", tempPsd);
		// Signed over "2", the user id, the temporary password, the timespan and AppConfig.sKey,
		// matching the exchangeid, userid, temppass and timespan parameters.
		String sign = CipherUtil
				.generatePassword("2" + id + tempPsd + timespan + AppConfig.sKey);
		map.put("sign", sign);

		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/getuserinfo", new Response.Listener<String>() {
			@Override
			public void onResponse(String text) {
				try {
					if (new JSONObject(text).getString("Result").equals("1")) {
							JSONObject jsonObject2 = new JSONObject(text).getJSONObject("ReturnValue");
							String SigningBankName = jsonObject2.getString("SigningBankName");
							String SigningBankCard = jsonObject2.getString("SigningBankCard");
							String SigningBankCode = jsonObject2.getString("SigningBankCode");
							String idNum=jsonObject2.getString("FirmcardNo");
							sp.setSignBankName(SigningBankName);
							sp.setSignBankCard(SigningBankCard);
							sp.setSignBankId(SigningBankCode);
							sp.setCredId(idNum);
						} else{
						// A failure with errorCode "3006" is passed over silently; any other
						// failure shows the server's Msg.
						if(!new JSONObject(text).getString("errorCode").equals("3006")){
							showShortToast(new JSONObject(text).getString("Msg"));
						}
					}
					Intent intent = new Intent();
					intent.setAction("com.velvaren.group.loginsucc");
					sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Even when the request fails, the login action is sent so the screen still
				// closes.
				Intent intent = new Intent();
				intent.setAction("com.velvaren.group.loginsucc");
				sendBroadcast(intent);
			}
		}, map, new boolean[] { true });
		requestQueue.add(postRequest);
	}

	/**
	 * Requests an SMS code for the entered number; on success the resend button stays disabled and
	 * the first countdown tick is posted one second later.
	 */
	private void getNetAuthCode() {
		sendCode.setBackgroundColor(getResources().getColor(R.color.gray_text));
		sendCode.setClickable(false);
		String phoneNum = bindPhoneno.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("mobile", phoneNum);
		map.put("type", 0 + "");
		// The user id comes from sp and is part of the signature, as is the literal 0 sent as type
		// and the seventh entry of AppConstant.codeType.
		map.put("userid", sp.getUserId());
		map.put("codeType", AppConstant.codeType[6]);
		String sign = CipherUtil.generatePassword(sp.getUserId() + phoneNum + 0
				+ AppConstant.codeType[6] + timespan
				+ AppConfig.sKey);
		map.put("sign", sign);
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/user/getcode", new Response.Listener<String>() {
			@Override
			public void onResponse(String text) {
				Log.d("cc", "text    " + text);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(text);
					if (jsonObject.getString("Result").equals("1")) {
						sendCode.setText(getResources().getText(R.string.remind_code));
						sendCode.setClickable(false);
						sendCode.setBackgroundColor(getResources().getColor(R.color.gray_text));
						// The response can arrive after onDestroy has cleared the handler; in that
						// case no countdown is started.
						if (handler == null) return;
						message = handler.obtainMessage();
						message.what = REFLESH;
						handler.sendMessageDelayed(message, 1000);
					} else {
						// The button becomes clickable again but keeps its gray background, unlike
						// the parse-error and network-error paths, which restore white.
						sendCode.setBackgroundColor(getResources().getColor(R.color.gray_text));
						sendCode.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendCode.setClickable(true);
					sendCode.setBackgroundColor(getResources().getColor(R.color.white));
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				sendCode.setClickable(true);
				sendCode.setBackgroundColor(getResources().getColor(R.color.white));
				Toast.makeText(CBindAccountActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * Runs on the thread that creates the activity; what REFLESH drives the countdown and what 0
	 * carries the bind response string.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFLESH:
					// Each tick shows the current value and then decrements it; the tick that
					// shows (1) drops timer to 0 and replaces the text with the send-again label
					// in the same call, so the last visible count is 2.
					sendCode.setText("已发送(" + timer + ")");
					timer--;
					if (timer != 0) {
						message = handler.obtainMessage();
						message.what = REFLESH;
						handler.sendMessageDelayed(message, 1000);
					} else {
						sendCode.setText(R.string.regpage_phone_sendagain);
						sendCode.setClickable(true);
						sendCode.setBackgroundColor(getResources().getColor(R.color.white));
						timer=59;
					}
					break;
				// A success stores the returned user fields and starts getUserInfo; an empty Types
				// is stored as state 0, otherwise Types is parsed as an integer.
				case 0:
					try {
						String reponse = (String) msg.obj;
						JSONObject jsonObject = new JSONObject(reponse);
						if (jsonObject.getString("Result").equals("1")) {
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("ReturnValue");
							sp.setUserId(jsonObject2.getString("Id"));
							sp.setName(jsonObject2.getString("Name"));
							sp.setTempPasswd(jsonObject2.getString("TempPassWord"));
							sp.setIsShowClient(jsonObject2.optBoolean("IsShowUrl", false));

							getUserInfo(jsonObject2.getString("Id"),jsonObject2.getString("TempPassWord"));
							sp.setUserState(Integer.parseInt(TextUtils.isEmpty(jsonObject2.getString("Types")) ? "0"
									: jsonObject2.getString("Types")));

						} else {
							Toast.makeText(CBindAccountActivity.this, new JSONObject(reponse).getString("Msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// Also reached when the worker returned the failure text instead of JSON.
						Toast.makeText(CBindAccountActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * what of a countdown tick; what=0 is the bind response.
	 */
	private final int REFLESH=1;
	/**
	 * Handles messages from the SMS observer; only what 1 is used, with the code string in obj.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			String code = (String) msg.obj;
			authCode.setText(code);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending countdown ticks are dropped and the field is cleared so the worker thread and
		// late Volley replies find no handler to post to.
		handler.removeMessages(REFLESH);
		handler = null;
		unregisterReceiver(receiveBroadCast);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops listening for SMS while paused; onResume registers the observer again.
		getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens again after a pause; unregistering first keeps a single registration.
		getContentResolver().unregisterContentObserver(mObserver);
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mObserver);
	}
	/**
	 * Finishes the activity when the login action arrives, whether sent from here or elsewhere.
	 */
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	/**
	 * Switches between linking an existing account, which hides the nickname and agreement views,
	 * and creating a new one, which shows them; hasAccount decides what checkInput and the bind
	 * request do.
	 */
	private class MenuCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId){
				case R.id.rbt_has_account:
					hasAccount=true;
					tvNickName.setVisibility(View.GONE);
					tvAgreement.setVisibility(View.GONE);
					bindReadexplain.setVisibility(View.GONE);
					break;
				case R.id.rbt_no_account:
					hasAccount=false;
					tvNickName.setVisibility(View.VISIBLE);
					tvAgreement.setVisibility(View.VISIBLE);
					bindReadexplain.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
}
