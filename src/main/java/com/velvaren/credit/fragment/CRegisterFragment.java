/*
 * Runs a phone-number sign-up screen: it checks the typed phone, code and password, asks the
 * server for an SMS verification code, submits the registration, and on success logs in at once
 * with the same phone and password. A click on the finish button flows through onClick,
 * checkInput, toRegister and then goLogin, whose success broadcast is caught by this fragment's
 * own ReceiveBroadCast, which finishes the host activity. The resend button is driven by a
 * one-second Handler countdown that shares the timer field. An SMS content observer and the
 * broadcast receiver are registered in initLogic and released in onDestroy, so these two must stay
 * paired.
 */
package com.velvaren.credit.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.activity.CommonWebViewActivity;
import com.velvaren.credit.bean.Uservo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.parse.UserParse;
import com.velvaren.credit.service.SmsObserver;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.ShareUtils;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CRegisterFragment extends CBaseFragment implements
		OnClickListener {

	/**
	 * One queue, made in onCreate, carries all three server calls: getcode, register and login.
	 */
	private RequestQueue requestQueue;
	private ShareUtils shareutil;
	private TextView tvSendAgain;
	private CheckBox cbIsRead;
	private TextView tvInviteCode,tvAgreementInfo,tvAgreement;
	private EditTextWithClearButon mEditInputPhone,mInviteCode,
			mEditInputIdentify, mEditInputPwd;
	private RelativeLayout tvFinish;
	private Context mContext;
	private Message message;
	/**
	 * timer is the number of seconds shown on the resend button and is reset to 59 after each
	 * countdown; clickTotal starts at 1 so that the first eye click is odd and reveals the
	 * password.
	 */
	private int timer = 59, clickTotal = 1;
	private final int REFLESH = 1;
	private ImageView ivPwdCanSee;
	/**
	 * Snapshot of the trimmed fields, taken at the top of every onClick; checkInput reads these
	 * rather than the views, so it depends on onClick having run first.
	 */
	private String phoneTxt, code, pwd;
	private SmsObserver mObserver;
	private ReceiveBroadCast receiveBroadCast;
	private LinearLayout loading,linearPwd;
	private TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout parameters are not applied
		// against the container.
		View view = inflater.inflate(R.layout.fragment_register, null);
		tvSendAgain = (TextView) view.findViewById(R.id.resend);
		tvInviteCode = (TextView) view.findViewById(R.id.tv_invite_code);
		tvAgreementInfo=(TextView) view.findViewById(R.id.tv_agreement_info);
		tvAgreement=(TextView) view.findViewById(R.id.tv_agreement);
		tvFinish = (RelativeLayout) view.findViewById(R.id.finishBtn);
		ivPwdCanSee = (ImageView) view.findViewById(R.id.img_pwd_cansee);
		linearPwd=(LinearLayout) view.findViewById(R.id.lieaner_pwd);
		mEditInputPhone = (EditTextWithClearButon) view.findViewById(R.id.et_reg_phoneno);
		// Sets only the raw input type, so a number keypad is offered without changing how the
		// text is shown.
		mEditInputPhone.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		mEditInputIdentify = (EditTextWithClearButon) view.findViewById(R.id.identifying_code);
		mEditInputPwd = (EditTextWithClearButon) view.findViewById(R.id.et_reg_inputpwd);
		mInviteCode=(EditTextWithClearButon) view.findViewById(R.id.ed_invite_code);
		loading=(LinearLayout) view.findViewById(R.id.ll_loading);
		cbIsRead = (CheckBox) view.findViewById(R.id.tv_reg_readexplain);
		tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">我已同意 </font>" + "<font color=\"#12bb7f\">《斗斗金速贷服务协议》</font>"));
		// Listeners are wired before initLogic, so the text watchers exist before the SMS observer
		// can fill in the code field.
		setLister();
		initLogic();
		return view;
	}

	private void initLogic() {
		// mHandler receives what==1 messages whose obj is copied into the code field (see mHandler
		// below).
		mObserver = new SmsObserver(mContext, mHandler);
		Uri uri = Uri.parse("content://sms");
		mContext.getContentResolver().registerContentObserver(uri,true, mObserver);
		
		receiveBroadCast=new ReceiveBroadCast();
		IntentFilter filter=new IntentFilter();
		// The same action string is sent by goLogin after a successful login, so this receiver
		// closes the screen once login completes.
		filter.addAction("com.velvaren.group.loginsucc");
		mContext.registerReceiver(receiveBroadCast, filter);
		
		shareutil = new ShareUtils(mContext);
	}

	private void setLister() {
		tvInviteCode.setOnClickListener(this);
		ivPwdCanSee.setOnClickListener(this);
		tvSendAgain.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		tvAgreementInfo.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		// 调用系统输入法
		mEditInputPhone.setFocusable(true);
		mEditInputPhone.setFocusableInTouchMode(true);
		mEditInputPhone.requestFocus();
		// Focuses the phone field and forces the soft keyboard open when the view is created.
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditInputPhone,InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		//获取焦点输入密码时，显示输入框背景变化
		mEditInputPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==true){
					linearPwd.setBackgroundResource(R.drawable.bg_update_focus_pwd);
				}else{
					linearPwd.setBackgroundResource(R.drawable.bg_update_pwd);
				}
			}
		});
		//调用系统输入法
		InputMethodManager inputManager1 = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
		inputManager1.showSoftInput(mInviteCode, InputMethodManager.SHOW_FORCED);
		inputManager1.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		//获取输入框焦点时切换字体颜色
		mInviteCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==true){
					tvInviteCode.setTextColor(getResources().getColor(R.color.yellow));
				}else{
					tvInviteCode.setTextColor(getResources().getColor(R.color.gray_text));
					
				}
			}
		});
		
		
		
		// Each of the three watchers re-runs judgeCond after every edit, so the finish button's
		// background always reflects the current phone, code and password text.
		mEditInputPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeCond();
			}
		});
		
		mEditInputIdentify.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeCond();
			}
		});
		mEditInputPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeCond();
			}
		});
		// While the password field has focus, its container shows the focused background and the
		// eye icon is visible; on blur the icon is hidden and its background is cleared.
		mEditInputPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					linearPwd.setBackgroundResource(R.drawable.bg_update_focus_pwd);
					ivPwdCanSee.setVisibility(View.VISIBLE);
				} else {
					linearPwd.setBackgroundResource(R.drawable.bg_update_pwd);
					ivPwdCanSee.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					ivPwdCanSee.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * 注册信息
	 */
	private void toRegister() {
		// The loading overlay stays up until the register call fails or the follow-up login
		// answers.
		loading.setVisibility(View.VISIBLE);
		final String phone=mEditInputPhone.getText().toString();
		String identifyCode=mEditInputIdentify.getText().toString();
		String password=mEditInputPwd.getText().toString();
		String inviteCode=mInviteCode.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		// The invite code is sent only when it is non-empty, but it is always part of the signed
		// string, where an empty value adds nothing.
		if(!TextUtils.isEmpty(inviteCode)){
			map.put("incode", inviteCode);
		}
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("name", phone);
		map.put("code", identifyCode);
		map.put("name", phone);
		map.put("type", "1");
		map.put("source", "2");
		map.put("pass", password);
		// Every operand after phone joins the text as a string, so the literals give "1" and "2"
		// in the order name, pass, code, type, incode, source, timespan, key; any change to the
		// type or source values must be mirrored here.
		map.put("sign", CipherUtil.generatePassword(phone + password + identifyCode + 1 + inviteCode + 2
				+ timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/register",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						try{
							JSONObject jsonobj = new JSONObject(text);
							// Result "1" means success; any other value shows the server's Msg. A
							// reply that is not JSON, or lacks Result, lands in the catch.
							if (jsonobj.getString("Result").equals("1")) {
							goLogin();
							} else {
								loading.setVisibility(View.GONE);
								Toast.makeText(mContext, new JSONObject(text).getString("Msg"), Toast.LENGTH_SHORT).show();
							}
						}catch (JSONException e) {
							loading.setVisibility(View.GONE);
							Toast.makeText(mContext, "注册失败，请重试", Toast.LENGTH_SHORT).show();
						}
						
						
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.setVisibility(View.GONE);
					}

				},map);
		requestQueue.add(postRequest);
	}

	/**
	 * 注册成功后直接登录
	 */
	private void goLogin() {
		// The phone is trimmed here but not in toRegister, so a number typed with surrounding
		// spaces is signed differently in the two calls.
		final String phoneNum=mEditInputPhone.getText().toString().trim();
		final String password=mEditInputPwd.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("loginame", phoneNum);
		map.put("password", password);
		map.put("ip", Utils.getLocalIpAddress(getActivity()));
		// Calls getLocalIpAddress twice, once for the ip parameter and once for the signature;
		// both calls must return the same address for the signature to match.
		map.put("sign", CipherUtil.generatePassword(phoneNum+password+Utils.getLocalIpAddress(getActivity())+timespan+AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/login",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						loading.setVisibility(View.GONE);
						try {
							JSONObject jsonobj = new JSONObject(text);
							// On success the login reply is parsed into a Uservo, and its Id and
							// TempPassWord are stored through sp together with the phone and raw
							// password.
							if (jsonobj.getString("Result").equals("1")) {
								UserParse userParse = new UserParse();
								Uservo user = userParse.parseJSON(text);
								sp.setName(phoneNum);
								sp.setUserId(user.Id);
								sp.setPasswd(password);
								sp.setTempPasswd(user.TempPassWord);
								// This broadcast is what ends the screen: ReceiveBroadCast,
								// registered in initLogic, finishes the host activity when it
								// arrives.
								Intent intent = new Intent();
								intent.setAction("com.velvaren.group.loginsucc");
								mContext.sendBroadcast(intent);
							} else {
								loading.setVisibility(View.GONE);
								((CBaseActivity) mContext).showShortToast(new JSONObject(text).getString("Msg"));
							}
						} catch (JSONException e) {
							loading.setVisibility(View.GONE);
							e.printStackTrace();
							Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.setVisibility(View.GONE);
					}
				},map);
		requestQueue.add(postRequest);
	}
	/**
	 * 点击获取验证码事件
	 */
	private void getNetAuthCode() {
		// Disables the resend button before the request goes out, so repeated taps cannot start
		// more than one request.
		tvSendAgain.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		tvSendAgain.setClickable(false);
		String phoneNum = mEditInputPhone.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		String timespan = Utils.getTimespan();
		map.put("timespan", timespan);
		map.put("mobile", phoneNum);
		map.put("type", "0");
		map.put("userid", "-1");
		map.put("codeType", AppConstant.codeType[0]);
		// -1 + phoneNum starts string concatenation, giving "-1" + phone + "0" + codeType[0] +
		// timespan + key, which lines up with the userid, mobile, type and codeType parameters
		// above.
		map.put("sign", CipherUtil.generatePassword(-1+ phoneNum + 0+ AppConstant.codeType[0]+ timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/getcode",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String text) {
						// onDestroy sets handler to null, so a reply that arrives after the
						// fragment is destroyed returns here before touching any view.
						if (handler == null) return;
						Log.d("cc", "text    "+text);
						JSONObject jsonobj;
						try {
							jsonobj = new JSONObject(text);
							if (jsonobj.getString("Result").equals("1")) {
									tvSendAgain.setText(getResources().getText(R.string.remind_code));
									tvSendAgain.setClickable(false);
									tvSendAgain.setBackgroundColor(getResources().getColor(R.color.gray_bg));
									// The first tick is posted one second out, so the button shows
									// 59 after about a second.
									message = handler.obtainMessage();
									message.what = REFLESH;
									handler.sendMessageDelayed(message, 1000);
							}else{
								tvSendAgain.setBackgroundColor(getResources().getColor(R.color.gray_bg));
								tvSendAgain.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							tvSendAgain.setClickable(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure re-enables the button at once, with no countdown.
						tvSendAgain.setClickable(true);
						Toast.makeText(mContext, "验证码获取失败，请重试", Toast.LENGTH_SHORT).show();
					}
				},map);
		requestQueue.add(postRequest);
	}

	private boolean checkInput() {
		boolean isRegiste = false;
		// The checks run in order, and only the first failing one shows a toast: empty phone,
		// phone format, empty code, password length, then the unchecked agreement box.
		if ((phoneTxt == null || phoneTxt.equals(""))) {
			Toast.makeText(mContext, R.string.regpage_phone_format, Toast.LENGTH_LONG).show();
		} else if (!phoneTxt.matches("^[1]\\d{10}$")) {
			Toast.makeText(mContext, R.string.regpage_txtremider_phone, Toast.LENGTH_LONG).show();
		} else if (code.equals("")) {
			Toast.makeText(mContext, R.string.regpage_txt_getcode, Toast.LENGTH_LONG).show();
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			Toast.makeText(mContext, R.string.regpage_et_inputpwdhit, Toast.LENGTH_LONG).show();
		} else if (!cbIsRead.isChecked()) {
			Toast.makeText(mContext, R.string.regpage_txt_read_private, Toast.LENGTH_LONG).show();
		} else {
			isRegiste = true;
		}
		return isRegiste;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each REFLESH tick shows the current value and then decrements it. Starting from 59,
			// the button shows 59, 58 and so on down to 1; at the tick that turns 1 into 0, it
			// restores the resend text.
			switch (msg.what) {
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
					// Resetting to 59 readies the next countdown, which starts again only after a
					// new successful getcode reply.
					timer = 59;
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Every click refreshes the snapshot fields, including clicks that do not use them.
		phoneTxt = mEditInputPhone.getText().toString().trim();
		code = mEditInputIdentify.getText().toString().trim();
		pwd = mEditInputPwd.getText().toString().trim();
		switch (v.getId()) {
		case R.id.resend:
			if ((phoneTxt == null || phoneTxt.equals(""))) {
				Toast.makeText(mContext, R.string.regpage_phone_format, Toast.LENGTH_LONG).show();
			} else if (!phoneTxt.matches("^[1]\\d{10}$")) {
				Toast.makeText(mContext, R.string.regpage_txtremider_phone, Toast.LENGTH_LONG).show();
			} else {
				tvSendAgain.setClickable(false);
				tvSendAgain.setBackgroundColor(getResources().getColor(R.color.gray_bg));
				getNetAuthCode();

			}
			break;
		case R.id.img_pwd_cansee:
			// Odd counts reveal the password and even counts mask it again: click 1 (count 1)
			// shows the plain text, and click 2 (count 2) hides it.
			if (clickTotal % 2 != 0) {
				mEditInputPwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				ivPwdCanSee.setImageResource(R.drawable.icon_eye_on);
			} else {
				mEditInputPwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				ivPwdCanSee.setImageResource(R.drawable.icon_eye);
			}
			clickTotal++;
			break;
		case R.id.tv_invite_code:
			tvInviteCode.setVisibility(View.GONE);
			mInviteCode.setVisibility(View.VISIBLE);
			break;
		// Nothing is sent unless checkInput passes; judgeCond only changes the button's colour and
		// does not block the click.
		case R.id.finishBtn:
			if (checkInput()) {
				// toRegister reads the password field directly, so the value assigned to pwd here
				// does not reach the register request.
				pwd = CipherUtil.generatePassword(pwd);
				toRegister();
			}
			break;
			case R.id.tv_agreement_info:
			// Both agreement links open the same AppConstant.agreeUrl page and differ only in the
			// title extra.
			Intent agreeInfoIntent = new Intent(mContext,CommonWebViewActivity.class);
			agreeInfoIntent.putExtra("url",AppConstant.agreeUrl);
			agreeInfoIntent.putExtra("title","客户个人信息协议");
			agreeInfoIntent.putExtra("isShare",false);
			startActivity(agreeInfoIntent);

			break;
			case R.id.tv_agreement:
				Intent agreeIntent = new Intent(mContext, CommonWebViewActivity.class);
				agreeIntent.putExtra("url", AppConstant.agreeUrl);
				agreeIntent.putExtra("title", "服务协议");
				agreeIntent.putExtra("isShare", false);
				startActivity(agreeIntent);
				break;
		default:
			break;
		}
	}
	/**
	 * 判断用户输入内容
	 */
	void judgeCond() {
		// The fields are not trimmed here, so text made only of spaces still counts as filled in.
		String phone=mEditInputPhone.getText().toString();
		String identifyCode=mEditInputIdentify.getText().toString();
		String password=mEditInputPwd.getText().toString();
		boolean  isRead=cbIsRead.isChecked();
		// Green only when all three fields are non-empty and the agreement box is checked;
		// otherwise the background reverts to the inactive one.
		if(isRead && !TextUtils.isEmpty(phone)&& !TextUtils.isEmpty(identifyCode) && !TextUtils.isEmpty(password)){
			tvFinish.setBackgroundResource(R.drawable.common_green_sele);
		}else{
			tvFinish.setBackgroundResource(R.drawable.common_yellow_unfouse);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE); 
		// Hides the keyboard that setLister forced open, using the phone field's window token.
		inputManager.hideSoftInputFromWindow(mEditInputPhone.getWindowToken(),0);
	}

	@Override
	public void onDestroy() {
		// Removing pending ticks and nulling handler stops the countdown from touching views after
		// the fragment is destroyed; the getcode reply checks for the null handler.
		handler.removeMessages(REFLESH);
		handler = null;
		mContext.getContentResolver().unregisterContentObserver(mObserver);
		// Unregisters the receiver through getActivity(), which must be the same context mContext
		// used to register it in initLogic.
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}

	/**
	 * Passed to SmsObserver in initLogic. A what==1 message carries a String in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Setting the text fires the code field's watcher, so judgeCond re-evaluates the
				// finish button automatically.
				String code = (String) msg.obj;
				mEditInputIdentify.setText(code);
				break;
			}
		}
	};
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(mContext, CMainActivity.class);
				mContext.startActivity(intent);
				((Activity)mContext).finish();
				Toast.makeText(mContext, R.string.login_suss, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Registered only for the login-success action and unregistered in onDestroy; on receipt it
	 * finishes the activity hosting this fragment.
	 */
	class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			((Activity)mContext).finish();
		}
		
	}

}
