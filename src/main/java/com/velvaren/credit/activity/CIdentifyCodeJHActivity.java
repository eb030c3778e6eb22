/*
 * Lets the user submit a verification code for a query task, either read off an image loaded from
 * the passed "imgUrl" extra or filled in from an incoming SMS. processLogic reads the extras,
 * shows the image or creates the SMS observer, and maps the "isFrom" extra to a numeric taskType.
 * onResume and onPause register and unregister that observer only in SMS mode. Submitting sends
 * the code in a signed GET request. For "GJJ" and "Sb" sources it then polls the task status every
 * two seconds through the handler until a phase ends; for other sources it returns result 6 and
 * closes.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.service.SmsObserver;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.DisplayUtils;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合信息获取验证码(输入图片或者短信中的验证码)
 *
 */
public class CIdentifyCodeJHActivity extends CBaseActivity implements
		View.OnClickListener {

	/**
	 * Built by MyRequestQueue for GET and shared by both the code-submission request and the
	 * status-polling request.
	 */
	private RequestQueue requestQueue;
	
	private TextView commonTitle;
	
	private ImageView leftIcon;
	
	private ImageView ivImgCode;
	
	private EditTextWithClearButon etServiceCode;
	
	private TextView tvSubmit;
	
	/**
	 * Raw "isFrom" extra, kept after the type mapping because the submit response checks it again
	 * to decide whether to poll.
	 */
	private String fromTpye;
	
	private JhComBean jhComBean;
	
	/**
	 * Stays 0 when "isFrom" is empty or matches no known value, and 0 is then sent as taskType.
	 */
	private int type; // 查询类型
	
	/**
	 * A missing or empty value selects SMS mode; processLogic, onResume and onPause all test it
	 * the same way, so registration and unregistration stay paired.
	 */
	private String imgUrl;
	
	/**
	 * Created only in SMS mode and null otherwise, which is why the content-observer calls are
	 * guarded by the imgUrl check.
	 */
	private SmsObserver mObserver;
	
	/**
	 * The "what" code of the delayed poll message; it is removed on every non-waiting status and
	 * in onDestroy.
	 */
	private final int REFLESH = 1;
	
	private Message message;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_identify_code_jh);
		setImmerseLayout(findViewById(R.id.rl_identity_code_jh));
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.identify_code_jh);
		
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		
		ivImgCode = (ImageView) findViewById(R.id.iv_img_code);
		
		etServiceCode = (EditTextWithClearButon) findViewById(R.id.et_service_code);
		
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		fromTpye=getIntent().getStringExtra("isFrom");
		imgUrl = getIntent().getStringExtra("imgUrl");
		
		// A non-empty URL means image mode, so no SMS observer is created.
		if (!TextUtils.isEmpty(imgUrl)) {
			ivImgCode.setVisibility(View.VISIBLE);
			
			Bitmap bitmap;
			try {
				// On IOException only the stack trace is printed, and the view stays visible
				// without a bitmap.
				bitmap = DisplayUtils.getBitmap(imgUrl);
				ivImgCode.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ivImgCode.setVisibility(View.GONE);
			//注册短信变化监听  
			mObserver = new SmsObserver(this, mHandler);
		}
		
		// Each source maps to a distinct power of two, for example "GJJ" gives 128 and "Tb" gives
		// 4096.
		if (!TextUtils.isEmpty(fromTpye)) {
			if (fromTpye.equals("Zfb")) {
				type = 1024;
			} else if (fromTpye.equals("Jd")) {
				type = 2048;
			} else if (fromTpye.equals("Tb")) {
				type = 4096;
			} else if (fromTpye.equals("GJJ")) {
				type = 128;
			} else if (fromTpye.equals("Sb")) {
				type = 64;
			} else if (fromTpye.equals("WY")) {
				type = 131072;
			} else if (fromTpye.equals("SJ")) {
				type = 8;
			}
		}
	}
	
	/**
	 *  获取短信验证码，并定位到服务密码，显示
	 */
	private Handler mHandler = new Handler() {  
		  
	    @Override  
	    public void handleMessage(Message msg) {  
	       // Only what == 1 is handled, and obj must be a String or the cast throws.
	       if(msg.what==1){
	    	   String temp=(String) msg.obj;
	    	   etServiceCode.setText(temp);
	       }
	    } 
	};
	
    @Override
	public void onResume() {
		super.onResume();
		if (TextUtils.isEmpty(imgUrl)) {
			getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mObserver);
		}
	}

    @Override
	public void onPause() {
		super.onPause();
		// 只有在未显示图片验证码时才注册了短信监听
		if (TextUtils.isEmpty(imgUrl)) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending poll so that GetTaskStatus does not fire after the activity is
		// destroyed.
		handler.removeMessages(REFLESH);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			this.finish();
			break;
		case R.id.tv_submit:
			// The input is trimmed, and blank input is ignored without sending a request or
			// showing a message.
			String smsPhotoCode = etServiceCode.getText().toString().trim();
			if (!TextUtils.isEmpty(smsPhotoCode)) {
				identityCode(smsPhotoCode);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交验证码
	 */
	private void identityCode(final String smsPhotoCode) {

		// The same timespan value goes into both the parameter and the sign, so the two always
		// agree.
		String timespan = Utils.getTimespan();
		Map<String, String> map=new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("verifyCode", smsPhotoCode);
		map.put("taskType", type+"");
		map.put("timespan", timespan);
		// The sign hashes userid, temppass, code, type, timespan and sKey concatenated in this
		// fixed order, with type as its decimal text (128 becomes "128"); any change to the
		// parameters needs the same change here.
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+smsPhotoCode+type+timespan+AppConfig.sKey));

		MyRequest postRequest=new MyRequest(Request.Method.GET, "api/xindai/jhsj/SendNormaltaskVerifyCode", new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				// A null body is ignored, and JSON errors are only printed.
				if (result!=null) {
					try {
						if (new JSONObject(result).getInt("Result")==1) {
							
							// For these two sources, an accepted code starts status polling
							// instead of closing the screen.
							if (fromTpye.equals("GJJ") || fromTpye.equals("Sb")) {
								
								GetTaskStatus();
							} else {
								showShortToast(new JSONObject(result).getString("Msg"));
								
								// Result code 6 tells the caller that the code was accepted.
								setResult(6);
								
								finish();
							}
						}else {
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
				// Network errors are only logged, and the user gets no feedback.
				MyLog.d("cc", "error: "+error);
			}
		}, map);
		requestQueue.add(postRequest);
	}
	
	/**
	 * 检测进度(获取轮询的任务状态，公积金与社保共同使用) 
	 */
	private void GetTaskStatus() {

		// Same signing pattern as identityCode, but without a verification code in the sign.
		String timespan = Utils.getTimespan();
		Map<String, String> map=new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("taskType", type+"");
		map.put("timespan", timespan);
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+type+timespan+AppConfig.sKey));

		MyRequest postRequest=new MyRequest(Request.Method.GET, "api/xindai/jhsj/QueryNormalTaskStatus", new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				MyLog.d("dd","GetGongjijinTaskStatus"+ result);
				try{
					if (result!=null) {
						
							// Any exception while parsing or reading fields, including a null
							// field, is caught by the outer catch, and polling then stops.
							jhComBean = new Gson().fromJson(result,new TypeToken<JhComBean>() {}.getType());
							if (jhComBean.getResult()==1) {
								// Only the LOGIN phase has sub-statuses; RECEIVE and DONE end the
								// flow directly.
								if (jhComBean.getReturnValue().getPhase().equals("LOGIN")) {
									//输入等待
									if (jhComBean.getReturnValue().getPhase_status().equals("WAIT_CODE")) {
										showShortToast("请输入图片或短信验证码");
										// For "sms" input, the new instance opens with an empty
										// imgUrl so it runs in SMS mode; otherwise the returned
										// value is used as the image URL. isFrom is always "GJJ",
										// so the child maps to type 128.
										if (jhComBean.getReturnValue().getInput().getType().equals("sms")) {
											Intent intent = new Intent(CIdentifyCodeJHActivity.this, CIdentifyCodeJHActivity.class); 
									    	intent.putExtra("isFrom","GJJ");
									    	intent.putExtra("imgUrl","");
									    	startActivityForResult(intent, 113);
										} else {
											if (!TextUtils.isEmpty(jhComBean.getReturnValue().getInput().getValue())) {
												Intent intent = new Intent(CIdentifyCodeJHActivity.this, CIdentifyCodeJHActivity.class); 
										    	intent.putExtra("isFrom","GJJ");
										    	intent.putExtra("imgUrl",jhComBean.getReturnValue().getInput().getValue());
										    	startActivityForResult(intent, 113);
											} else {
												showShortToast("获取图片验证码出错，请重新获取");
											}
										}
										// Stops polling while the user enters the code in the
										// child screen.
										handler.removeMessages(REFLESH);
									} else if (jhComBean.getReturnValue().getPhase_status().equals("DOING")) {
										//正在处理，2秒后再次查询
						            	message = handler.obtainMessage();
						            	// DOING schedules exactly one poll 2000 ms later, and that
						            	// poll's response decides whether another is scheduled.
						            	message.what = REFLESH;
						            	handler.sendMessageDelayed(message, 2000);
									} else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_SUCC")) {
										//阶段成功
										handler.removeMessages(REFLESH);
									} else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_FAIL")) {
										//阶段失败
										handler.removeMessages(REFLESH);
										// The message text is read by parsing the raw JSON again,
										// not from the bean.
										showShortToast(new JSONObject(result).getString("Msg"));
									} else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_TIMEOUT")) {
										//阶段超时
										handler.removeMessages(REFLESH);
										showShortToast(new JSONObject(result).getString("Msg"));
									}
								} else if (jhComBean.getReturnValue().getPhase().equals("RECEIVE")) {
									//接收等待
									handler.removeMessages(REFLESH);
									showShortToast(new JSONObject(result).getString("Msg"));
									
									// RECEIVE and DONE both announce "credit_reporting" by
									// broadcast and then close this screen.
									Intent intent = new Intent();  
							        intent.setAction("credit_reporting");  
							        mContext.sendBroadcast(intent);
							        
							        finish();
								} else if (jhComBean.getReturnValue().getPhase().equals("DONE")) {
									//结束
									handler.removeMessages(REFLESH);
									showShortToast(new JSONObject(result).getString("Msg"));
									
									Intent intent = new Intent();  
							        intent.setAction("credit_reporting");  
							        mContext.sendBroadcast(intent);
							        
							        finish();
								}
							}else {
								showShortToast(new JSONObject(result).getString("Msg"));
							}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			// Errors are ignored; because no REFLESH is scheduled, polling stops on a failed
			// request.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, map);
		requestQueue.add(postRequest);
	}
	
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds the activity.
	 */
	private Handler handler = new Handler() {
		 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFLESH:
				// Each REFLESH message triggers one status query.
				GetTaskStatus();
				break;
			default:
				break;
			}
		   super.handleMessage(msg);
		}
	};
}
