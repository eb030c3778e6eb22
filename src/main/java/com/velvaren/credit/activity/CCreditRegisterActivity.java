/*
 * Runs a credit-account sign-up form with three server calls. When the account field loses focus,
 * the name is checked with the server. The resend button requests an SMS code and starts a
 * countdown. The confirm button checks every field locally before submitting. The name check and
 * the submission run on plain background threads that build signed GET URLs by hand and post
 * results to the shared handler as what 1 (show message) or 0 (success). The SMS request goes
 * through the Volley queue instead. On success the handler broadcasts credit_reporting and
 * finishes; the handler, the reused message field and timer together hold the countdown state.
 */
package com.velvaren.credit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCreditRegisterActivity extends CBaseActivity implements View.OnClickListener{
	private TextView tvSendAgain,commonTitle;
	private Button tvCreditConfirm;
	private EditTextWithClearButon etCreditAccount,etCreditSetpsd,etCreditRepsd,etCreditEmail,etCreditPhone,etTelCode;
	/**
	 * Reused for each countdown tick; it is only touched on the main thread, from the Volley
	 * callback and from the handler itself.
	 */
	private Message message;
	private RequestQueue requestQueue;
	//时间
	private final int REFLESH = 10;
	/**
	 * Seconds shown by the countdown; each tick shows the value then decrements it, and it is
	 * reset to 119 on reaching 0 so the next send starts over. REFLESH above is the tick's message
	 * code and must stay distinct from 0 and 1, which the handler treats as success and error.
	 */
	private int timer = 119;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_credit_register);
		setImmerseLayout(findViewById(R.id.rootview));
	}

	@Override
	protected void findViewById() {
		// Only sendCode uses this queue; the name check and the final registration bypass it with
		// HttpURLConnection.
		requestQueue = new MyRequestQueue().getRequestQueue(Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText("设置账户密码");
		etCreditAccount = (EditTextWithClearButon) findViewById(R.id.et_credit_account);
		etCreditSetpsd = (EditTextWithClearButon) findViewById(R.id.et_credit_setpsd);
		etCreditRepsd = (EditTextWithClearButon) findViewById(R.id.et_credit_repsd);
		etCreditEmail = (EditTextWithClearButon) findViewById(R.id.et_credit_email);
		etCreditPhone = (EditTextWithClearButon) findViewById(R.id.et_credit_phone);
		etTelCode = (EditTextWithClearButon) findViewById(R.id.et_tel_code);
		tvSendAgain = (TextView) findViewById(R.id.resend);
		tvCreditConfirm = (Button) findViewById(R.id.tv_credit_confirm);
	}

	@Override
	protected void setListener() {
		tvSendAgain.setOnClickListener(this);
		tvCreditConfirm.setOnClickListener(this);
		// Every time the account field loses focus, even if it is empty or unchanged, a server
		// check of the name starts.
		etCreditAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					validLoginName();
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.resend:
				sendCode();
				break;
			case R.id.tv_credit_confirm:
				// Registration runs only if submit passes every local check; submit has already
				// shown a toast otherwise.
				if(submit()){
					toCompRegiter();
				}
				break;
		}
	}
	
	/**
	 * Checks the entered name on a background thread and shows the server's Msg only when Result
	 * is not "1"; a passing name gives no feedback. When verifyUserAccount returns its plain
	 * failure text, JSON parsing throws and the exception is only printed, so network failures
	 * show nothing here.
	 */
	private void validLoginName(){
		Thread thread=new Thread(new Runnable(){

			@Override
			public void run() {
				String text=verifyUserAccount();
				MyLog.d("dd", "text--------"+text);
				try {
					if(!new JSONObject(text).getString("Result").equals("1")){
						Message message=new Message();
						message.what=1;
						message.obj=new JSONObject(text).getString("Msg");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		thread.start();
		
	}
	
	/**
	 * Builds the CheckRegLoginName query with a sign from CipherUtil.generatePassword over user
	 * id, temp password, raw name, timespan and AppConfig.sKey, in that order. It performs the
	 * request synchronously and returns the body on HTTP 200, or the text 网络访问失败 on any other
	 * status or exception. It blocks on network I/O, so it runs on a background thread.
	 */
	private String verifyUserAccount(){
		String mUrl=null;
		String timespan=Utils.getTimespan();
		String userName=etCreditAccount.getText().toString();
		String sign=CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+userName+timespan+AppConfig.sKey);
		StringBuilder sb=new StringBuilder();
		sb.append(AppConfig.baseurl).append("api/xindai/zkhx/CheckRegLoginName?").append("sign=").append(sign)
		.append("&userid=").append(sp.getUserId())
		.append("&temppass=").append(sp.getTempPasswd())
		.append("&userName=").append(MyRequest.encodeUrlParamValue(userName))
		.append("&timespan=").append(timespan);
		mUrl=sb.toString();
		HttpURLConnection conn=null;
		try {
			URL url=new URL(mUrl);
			conn=(HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, 30000 ms; reading the response has no timeout set
			// here.
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			String date=Utils.getHttpDate();
			// The token is computed over the URL with the name as typed (see dealUrl0) and over
			// the same date string sent in the Date header, so both headers must use this one date
			// value.
			conn.addRequestProperty("SecretToken", MyRequest.createAuth(dealUrl0(mUrl), date));
			conn.addRequestProperty("Date", date);
			int code=conn.getResponseCode();
			Log.d("dd", "code : "+code);
			if(code==200)
			{
				InputStream is=conn.getInputStream();
				return MyRequest.streamToString(is);
			}else{
				return "网络访问失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "网络访问失败";
		} finally {
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Submits registration on a background thread and turns the reply into handler messages.
	 * Result "1" sends what 0 with errorCode, which the handler ignores. Any other Result sends
	 * what 1 with Msg. Unparsable text, including completeRegister's failure string, sends what 1
	 * with 网络访问失败.
	 */
	private void toCompRegiter(){
		Thread thread2=new Thread(new Runnable(){

			@Override
			public void run() {
				String text=completeRegister();
				MyLog.d("dd", "text--------"+text);
				try {
					if(new JSONObject(text).getString("Result").equals("1")){
						Message message=new Message();
						message.what=0;
						message.obj=new JSONObject(text).getString("errorCode");
						handler.sendMessage(message);
					}else{
						Message message=new Message();
						message.what=1;
						message.obj=new JSONObject(text).getString("Msg");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message message=new Message();
					message.what=1;
					message.obj="网络访问失败";
					handler.sendMessage(message);
				}
			}
			
		});
		thread2.start();
	}
	
	//完成注册
	private String completeRegister(){
		// Field text is read untrimmed here, unlike in submit, so the signed and sent values
		// include any surrounding spaces.
		String timespan=Utils.getTimespan();
		String username=etCreditAccount.getText().toString();
		String pwd=etCreditSetpsd.getText().toString();
		String pwdcfm=etCreditRepsd.getText().toString();
		String mobile=etCreditPhone.getText().toString();
		String email=etCreditEmail.getText().toString();
		String smscode=etTelCode.getText().toString();
		
 		// The sign joins user id, temp password, the six raw field values and timespan with
 		// AppConfig.sKey in this fixed order; only the URL carries the encoded forms.
 		String sign=CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+
				username+pwd+pwdcfm+mobile+email+smscode+timespan+AppConfig.sKey);
		String   mUrl = AppConfig.baseurl+"api/xindai/zkhx/Register?"
				+"sign="+sign
				+"&userid="+sp.getUserId()
				+"&temppass="+sp.getTempPasswd()
				+"&username="+MyRequest.encodeUrlParamValue(username)
				+"&pwd="+MyRequest.encodeUrlParamValue(pwd)
				+"&pwdcfm="+MyRequest.encodeUrlParamValue(pwdcfm)
				+"&mobile="+MyRequest.encodeUrlParamValue(mobile)
				+"&email="+MyRequest.encodeUrlParamValue(email)
				+"&smscode="+MyRequest.encodeUrlParamValue(smscode)
				+"&timespan="+timespan;
		HttpURLConnection conn=null;
		try {
			URL url=new URL(mUrl);
			conn=(HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			String date=Utils.getHttpDate();
			// dealUrl runs the span of user-entered parameters through decodeUrlParamValue before
			// the token is computed, while the request itself goes out with the encoded query.
			conn.addRequestProperty("SecretToken", MyRequest.createAuth(dealUrl(mUrl), date));
			conn.addRequestProperty("Date", date);
			int code=conn.getResponseCode();
			Log.d("dd", "code : "+code);
			if(code==200)
			{
				InputStream is=conn.getInputStream();
				return MyRequest.streamToString(is);
			}else{
				return "网络访问失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "网络访问失败";
		} finally {
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Requests an SMS code for the entered phone through the Volley queue, signing user id, temp
	 * password, mobile and timespan. On Result "1" the button is disabled and grayed, and the
	 * first countdown tick is scheduled one second out. On other results the button stays
	 * clickable. Unparsable replies are ignored, and network errors only raise a toast.
	 */
	private void sendCode() {
		String mobile=etCreditPhone.getText().toString();
		String timespan=Utils.getTimespan();
		Map<String, String> map=new HashMap<String,String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("mobile", mobile);
		map.put("timespan", timespan);
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+mobile+timespan+AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Method.GET,"api/xindai/zkhx/GetSmsCode",new Response.Listener<String>() {
			
			@Override
			public void onResponse(String result) {
				if (result != null) {
					MyLog.d("dd", "result---------"+result);
					try {
						if(new JSONObject(result).getString("Result").equals("1")){
							// This resource label shows for the first second, until the first tick
							// replaces it with the numeric countdown.
							tvSendAgain.setText(getResources().getText(R.string.remind_code_120));
							tvSendAgain.setClickable(false);
							tvSendAgain.setBackgroundColor(getResources().getColor(R.color.gray_bg));
							message = handler.obtainMessage();
							message.what = REFLESH;
							handler.sendMessageDelayed(message, 1000);
						}else{
							tvSendAgain.setBackgroundColor(getResources().getColor(R.color.gray_bg));
							tvSendAgain.setClickable(true);
						}
					} catch (JSONException e) {
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Connection-type failures get the no-network tip; any other Volley error gets the
				// general network tip.
				if( error instanceof NetworkError ||  error instanceof NoConnectionError){
					Toast.makeText(mContext, R.string.no_net_tip, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
				}
			}
		},map);
		requestQueue.add(postRequest);
	}

	/**
	 * Checks fields in form order and stops at the first failure with a toast. The account must be
	 * non-empty and pass Utils.validNumAndLetter; the password must be non-empty and pass
	 * Utils.validNumAndLetter1; the repeat must equal it. Email, phone and code are checked only
	 * for being non-empty. For example, an empty account with an empty password reports only the
	 * account.
	 */
	private boolean submit() {
		String account = etCreditAccount.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, "请输入登录账号", Toast.LENGTH_SHORT).show();
		}else if(!Utils.validNumAndLetter(account)){
			Toast.makeText(this, "您的登录名不合法", Toast.LENGTH_SHORT).show();
		}else {
			String setpsd = etCreditSetpsd.getText().toString().trim();
			if (TextUtils.isEmpty(setpsd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			}else if(!Utils.validNumAndLetter1(setpsd)){
				Toast.makeText(this, "您的密码不合法", Toast.LENGTH_SHORT).show();
			}else {
				String repsd = etCreditRepsd.getText().toString().trim();
				if (TextUtils.isEmpty(repsd)) {
					Toast.makeText(this, "重复密码为空", Toast.LENGTH_SHORT).show();
				}else
				if(!setpsd.equals(repsd)){
					Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
				}else {
					String email = etCreditEmail.getText().toString().trim();
					if (TextUtils.isEmpty(email)) {
						Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
					}else {
						String phone = etCreditPhone.getText().toString().trim();
						if (TextUtils.isEmpty(phone)) {
							Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
						}else {
							String code = etTelCode.getText().toString().trim();
							if (TextUtils.isEmpty(code)) {
								Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
							}else {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks and result messages so none of them touches views after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread and makes every UI update on behalf of the background threads.
	 * Countdown trace: the first tick shows 119 and leaves timer at 118. The tick that starts with
	 * timer 1 sets it to 0 and at once swaps in the resend label. So the visible count runs from
	 * 119 down to 2, and the button is enabled again about 119 seconds after the send succeeded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch(msg.what){
				case REFLESH:
					tvSendAgain.setText("已发送(" + timer + ")");
					timer--;
					if (timer != 0) {
						message = handler.obtainMessage();
						message.what = REFLESH;
						handler.sendMessageDelayed(message, 1000);
					} else {
						tvSendAgain.setText(R.string.regpage_phone_sendagain);
						tvSendAgain.setClickable(true);
						tvSendAgain.setBackgroundColor(getResources().getColor(
								R.color.gray_bg));
						timer = 119;
					}
					break;
				case 0:
					intent=new Intent();
					// CCreditReportActivity listens for this action, so a successful registration
					// closes that screen as well as this one.
					intent.setAction("credit_reporting");
					mContext.sendBroadcast(intent);
					finish();
					break;
				case 1:
					showShortToast((String)msg.obj);
					break;
			}
		}
	};
	/**
	 * Cuts from &username= up to &timespan=, a span holding the username, pwd, pwdcfm, mobile,
	 * email and smscode parameters with their names. It runs that span through
	 * MyRequest.decodeUrlParamValue and puts it back, giving the URL that createAuth signs. Both
	 * markers must be present with &username= first, as completeRegister builds them.
	 */
	private String dealUrl(String mUrl){
		String Name=mUrl.substring(mUrl.indexOf("&username="), mUrl.indexOf("&timespan="));
		return mUrl.replace(Name, MyRequest.decodeUrlParamValue(Name));
	}
	/**
	 * Takes the value between &userName= (10 characters, hence +10) and &timespan= and swaps the
	 * encoded value for the account text as typed. The field is read again at call time, so it
	 * must still hold the name the URL was built from.
	 */
	private String dealUrl0(String mUrl){
		String Name=mUrl.substring(mUrl.indexOf("&userName=")+10, mUrl.indexOf("&timespan="));
		return mUrl.replace(Name, etCreditAccount.getText().toString());
	}
}
